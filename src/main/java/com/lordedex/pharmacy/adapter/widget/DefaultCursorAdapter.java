/*
 * Shows rows from SampleDbAdapter's table in a SimpleCursorAdapter, mapping the "text" column into
 * R.id.title_grid_home of adapter_item_mine. The list constructor and setItems wipe the table and
 * reseed it from UserInfo items before fetching. The other constructor shows rows already stored,
 * and appendItems only inserts. Each change swaps in a freshly fetched cursor over all rows.
 */
package com.lordedex.pharmacy.adapter.widget;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.model.DemoItem;

import java.util.List;

public class DefaultCursorAdapter extends SimpleCursorAdapter implements DemoAdapter {

    private final Context context;

    static class CursorAdapterItem extends DemoItem {
        CursorAdapterItem(SQLiteCursor cursor) {
        }
    }

    public DefaultCursorAdapter(Context context,List<UserInfo> list) {
        // The chain runs in order: open first, then delete, so the seeded rows are the only ones
        // fetched. Flag 0 registers no content observer, so later writes appear only when a new
        // cursor is swapped in.
        super(context,
                R.layout.adapter_item_mine,
                new SampleDbAdapter(context).open()
                        .deleteAllData()
                        .seedDatabase(list)
                        .fetchAllData(),
                new String[]{"text"},
                new int[]{R.id.title_grid_home},
                0);

        this.context = context;
    }

    /**
     * Keeps whatever rows an earlier seed or append left in the table.
     */
    public DefaultCursorAdapter(Context context) {
        super(context,
                R.layout.adapter_item_mine,
                new SampleDbAdapter(context).open().fetchAllData(),
                new String[]{"text"},
                new int[]{R.id.title_grid_home},
                0);

        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        // super.getItem returns the cursor moved to that position, and the cast holds only for a
        // SQLiteCursor.
        return new CursorAdapterItem((SQLiteCursor) super.getItem(position));
    }

    @Override
    public void appendItems(List<UserInfo> list) {
        SampleDbAdapter adapter = new SampleDbAdapter(context).open();
        for (UserInfo item : list) {
            // Each item becomes a row keyed by its position as text, with its row and column
            // spans. The cursor is then changed for one over all rows, and the old one closed.
            adapter.createItem(String.valueOf(item.getPosition()), item.getRowSpan(), item.getColumnSpan());
        }

        changeCursor(adapter.fetchAllData());
    }

    @Override
    public void setItems(List<UserInfo> list) {
        // changeCursor closes the previous cursor, so nothing may keep using it after this call.
        changeCursor(new SampleDbAdapter(context).open().deleteAllData().seedDatabase(list).fetchAllData());
    }

}
