/*
 * Shows a full-screen single-choice list and reports the tapped row's index to a caller-supplied
 * listener. Each start method writes the title, subtitle, row labels, optional icons or per-row
 * subtitles, preselected index and listener into static fields. It then launches the activity with
 * an intent that carries no extras, and onCreate reads those fields back through initViews and
 * ItemAdapter. Tapping a row reports its position and finishes, while back and the go-back button
 * finish without reporting. Because the state is static, a later start overwrites what an open
 * instance shows, and onPause drops the listener once the activity is finishing.
 */
package com.syrorel.alauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.ActivityTracker;

public class SingleSelectActivity extends BaseActivity implements View.OnClickListener {

    // Set by the start methods right before the activity is launched
    private static String title;
    /**
     * Drawable resource ids parallel to names; a 0 entry hides that row's icon and null hides
     * every icon.
     */
    private static int[] icons;
    private static String[] names;
    /**
     * Second-line text parallel to names; a null array or a null entry hides that row's subtitle.
     */
    private static String[] subtitles;
    private static String subtitle;
    /**
     * Row shown with the check mark on first display, compared against each adapter position in
     * getView.
     */
    private static int selectedIndex;
    private static OnItemSelectedListener listener;


    private ListView listView;
    private TextView subtitleView;
    private LayoutInflater inflater;
    private ItemAdapter adapter;
    /**
     * Holder currently showing the check mark, compared by identity in itemClickListener to tell a
     * tap on the marked row from a tap on another row.
     */
    private ViewHolder selectedHolder;

    /**
     * Icons and subtitles are reset to null so arrays left by an earlier call through another
     * overload don't appear on this screen. The context must be an Activity, because the cast for
     * the slide animation throws ClassCastException otherwise, after the activity has already been
     * started.
     */
    public static void start(Context context, String title, String subtitle, String[] names, int selectedIndex, OnItemSelectedListener listener) {
        SingleSelectActivity.title = title;
        SingleSelectActivity.icons = null;
        SingleSelectActivity.subtitle = subtitle;
        SingleSelectActivity.names = names;
        SingleSelectActivity.subtitles = null;
        SingleSelectActivity.selectedIndex = selectedIndex;
        SingleSelectActivity.listener = listener;
        Intent intent = new Intent(context, SingleSelectActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_bottom_top_in, R.anim.fade_out);
    }

    /**
     * getView reads icons[position] for every row, so icons must be at least as long as names.
     */
    public static void start(Context context, String title, String subtitle, String[] names, int[] icons, int selectedIndex, OnItemSelectedListener listener) {
        SingleSelectActivity.title = title;
        SingleSelectActivity.icons = icons;
        SingleSelectActivity.subtitle = subtitle;
        SingleSelectActivity.names = names;
        SingleSelectActivity.subtitles = null;
        SingleSelectActivity.selectedIndex = selectedIndex;
        SingleSelectActivity.listener = listener;
        Intent intent = new Intent(context, SingleSelectActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_bottom_top_in, R.anim.fade_out);
    }

    /**
     * subtitles must be at least as long as names, since getView indexes it for every row.
     */
    public static void start(Context context, String title, String subtitle, String[] names, String[] subtitles, int selectedIndex, OnItemSelectedListener listener) {
        SingleSelectActivity.title = title;
        SingleSelectActivity.icons = null;
        SingleSelectActivity.subtitle = subtitle;
        SingleSelectActivity.names = names;
        SingleSelectActivity.subtitles = subtitles;
        SingleSelectActivity.selectedIndex = selectedIndex;
        SingleSelectActivity.listener = listener;
        Intent intent = new Intent(context, SingleSelectActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_bottom_top_in, R.anim.fade_out);
    }

    /**
     * Same state as the first start method but with no cast and no animation override, so any
     * Context works here.
     */
    public static void startWithoutTransition(Context context, String title, String subtitle, String[] names, int selectedIndex, OnItemSelectedListener listener) {
        SingleSelectActivity.title = title;
        SingleSelectActivity.icons = null;
        SingleSelectActivity.subtitle = subtitle;
        SingleSelectActivity.names = names;
        SingleSelectActivity.subtitles = null;
        SingleSelectActivity.selectedIndex = selectedIndex;
        SingleSelectActivity.listener = listener;
        Intent intent = new Intent(context, SingleSelectActivity.class);
        context.startActivity(intent);
    }

    /**
     * getView inflates rows with inflater, so it must be assigned before the list first lays out
     * its rows.
     */
    private void initViews() {

        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(title);

        subtitleView = (TextView) findViewById(R.id.subtitle);
        if(subtitle != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.go_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        inflater = LayoutInflater.from(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_single_select);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
        // A closing screen lets go of its caller's listener; the next start sets a new one.
        if(isFinishing())
            listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Backing out finishes without calling the listener, so the caller learns of no choice.
        finish();
        overridePendingTransition(R.anim.slide_top_bottom_out, R.anim.fade_in);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() ==R.id.go_back) {
            finish();
            overridePendingTransition(R.anim.slide_top_bottom_out, R.anim.fade_in);
        }
    }

    /**
     * Both branches report the tapped position and finish. A tap on the already-marked row skips
     * the mark change and leaves the default closing animation. For example, with row 2
     * preselected, tapping row 0 hides row 2's mark, shows row 0's, reports 0 and slides the
     * screen down.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder)view.getTag();
            if(selectedHolder == holder) {
                if(listener !=null){
                    // position holds a boxed Integer set in getView; the cast unboxes it.
                    int selectedPosition = (int)selectedHolder.position;
                    listener.onSelected(selectedPosition);
                }
                SingleSelectActivity.this.finish();
            }
            else {
                if(selectedHolder != null) {
                    selectedHolder.selectedMark.setVisibility(View.INVISIBLE);
                }
                selectedHolder = holder;
                selectedHolder.selectedMark.setVisibility(View.VISIBLE);

                if(listener !=null){
                    int selectedPosition = (int)selectedHolder.position;
                    listener.onSelected(selectedPosition);
                }
                SingleSelectActivity.this.finish();
                overridePendingTransition(R.anim.slide_top_bottom_out, R.anim.fade_in);
            }
        }
    };

    /**
     * Rows come straight from the static arrays, and clicks use the holder's stored position, so
     * getItem and getItemId are not relied on.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null names array yields an empty list instead of a NullPointerException.
            return names != null ? names.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get a holder; recycled views reuse the one stored in their
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_select, null);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                View selectedMark = (View) convertView.findViewById(R.id.selected_mark);
                ViewHolder holder = new ViewHolder();
                holder.title = title;
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.selectedMark = selectedMark;
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            if(holder != null) {
                holder.title.setText(names[position]);
                // For example, with subtitles {null, "b"}, row 0 hides its subtitle and row 1
                // shows "b".
                if(subtitles != null && subtitles[position] != null) {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(subtitles[position]);
                }
                else {
                    holder.subtitle.setVisibility(View.GONE);
                }
                if(icons != null && icons[position] != 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(icons[position]);
                }
                else {
                    holder.icon.setVisibility(View.GONE);
                }
                // selectedHolder is the holder that shows selectedIndex, if any. An index outside
                // 0..count-1, such as -1, leaves every row unmarked.
                if(position == selectedIndex) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                    selectedHolder = holder;
                }
                else {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                    // A recycled holder of the marked row now shows another row.
                    if(selectedHolder == holder)
                        selectedHolder = null;
                }
                // Stored after each bind so a recycled view reports the row it now shows, not the
                // one it was created for.
                holder.position = position;
            }
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }
    }

    /**
     * Receives the index into the names array passed to start.
     */
    public interface OnItemSelectedListener {
        void onSelected(int position);
    }
    class  ViewHolder {
        TextView title;
        TextView subtitle;
        View selectedMark;
        ImageView icon;
        public Object position;
    }
}
