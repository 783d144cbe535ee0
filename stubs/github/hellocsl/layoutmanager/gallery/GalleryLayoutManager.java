package github.hellocsl.layoutmanager.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the GalleryLayoutManager library (not served): a horizontal list that snaps one item
 * to the centre, hands each item its distance from the centre (in item widths) to a transformer,
 * and reports the item that settles in the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ItemTransformer transformer;
    private OnItemSelectedListener listener;
    private int selected = -1;

    public GalleryLayoutManager(int orientation) {
        // LinearLayoutManager lays items out from the left edge. The library starts with the
        // selected item in the centre, but here the first and last items can't reach the centre
        // unless the list has padding.
        super(null, orientation, false);
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                transform();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                View centre = snapHelper.findSnapView(GalleryLayoutManager.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && centre != null) {
                    int position = getPosition(centre);
                    if (position != selected && listener != null) {
                        selected = position;
                        listener.onItemSelected(rv, centre, position);
                    }
                }
            }
        });
    }

    public void setItemTransformer(ItemTransformer transformer) {
        this.transformer = transformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transform();
    }

    private void transform() {
        float centre = getWidth() / 2f;
        for (int i = 0; transformer != null && i < getChildCount(); i++) {
            View item = getChildAt(i);
            float itemCentre = (getDecoratedLeft(item) + getDecoratedRight(item)) / 2f;
            transformer.transformItem(this, item, item.getWidth() == 0 ? 0 : (itemCentre - centre) / item.getWidth());
        }
    }
}
