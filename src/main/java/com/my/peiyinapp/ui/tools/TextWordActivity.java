/*
 * Lists the files of the storage base folder whose names end in one of endings, sorted by name and
 * shown with sizes. A tap posts the file as an update_audio event on the refresh tag and closes.
 * Subclasses such as AddMediaActivity set type and endings before calling super.onCreate, which
 * reads them.
 */
package com.my.peiyinapp.ui.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dmcbig.mediapicker.utils.FileUtils;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.bl.bizinterface.model.Mp3Info;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.utils.MediaUtils;
import com.my.peiyinapp.common.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a text file (txt, doc, docx) of the app's storage folder; the pick is posted as
 * "update_audio" of type "txt".
 */
public class TextWordActivity extends Activity {
    protected String type = "txt";
    protected List<String> endings = Arrays.asList(".txt", ".doc", ".docx");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<File> files = new ArrayList<>();
        // listFiles gives null when the path is not a readable folder, and the empty array used
        // then yields an empty list.
        File[] all = new File(StoragePaths.getBasePath()).listFiles();
        for (File file : all == null ? new File[0] : all) {
            // Lower-cased so "A.TXT" matches ".txt", which means endings must be lower case
            // themselves.
            String name = file.getName().toLowerCase();
            if (file.isFile() && endings.stream().anyMatch(name::endsWith)) {
                files.add(file);
            }
        }
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        List<String> names = new ArrayList<>();
        // names is built in files order, so a list position indexes files directly.
        files.forEach(file -> names.add(file.getName() + "  " + FileUtils.getSizeText(file.length())));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> pick(files.get(position)));
        setContentView(list);
    }

    private void pick(File file) {
        RefreshEvent event = new RefreshEvent("update_audio");
        event.fileType = type;
        event.mp3Info = new Mp3Info(file.getAbsolutePath(), file.getName(), FileUtils.getSizeText(file.length()),
                "video".equals(type) ? MediaUtils.getDuration(file.getAbsolutePath()) : 0);
        RxBus.get().post("refresh", event);
        finish();
    }
}
