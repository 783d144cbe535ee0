package com.my.peiyinapp.ui.tools;

import com.my.peiyinapp.base.PagerActivity;
import com.my.peiyinapp.ui.fragment.ExtractCopyLinkFragment;
import com.my.peiyinapp.ui.fragment.ExtractCopyTxtFragment;
import com.my.peiyinapp.ui.fragment.ExtractCopyVideoFragment;
import com.my.peiyinapp.ui.fragment.TextSamplesTabFragment;

/** 文案提取: text from a share link, a video or a text file, or a sample text. */
public class ExtractCopyActivity extends PagerActivity {
    @Override
    protected void addPages() {
        addPage("链接提取", new ExtractCopyLinkFragment());
        addPage("视频提取", new ExtractCopyVideoFragment());
        addPage("文档导入", new ExtractCopyTxtFragment());
        addPage("文案范例", TextSamplesTabFragment.newInstance(""));
    }
}
