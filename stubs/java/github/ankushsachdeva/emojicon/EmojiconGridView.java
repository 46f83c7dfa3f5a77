// Stand-in for emojicon: a grid of the fixed emoji set; a tap reports the emoji to the listener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        super(context);
        setNumColumns(6);
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, Emojicon.DATA) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setText(getItem(position).getEmoji());
                view.setTextSize(28);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked(Emojicon.DATA[position]);
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
