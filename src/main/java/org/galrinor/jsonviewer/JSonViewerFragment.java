/*
 * Parses a JSON text given in the fragment's arguments and shows it as an indented list of rows in
 * a RecyclerView fed by an Epoxy controller. newInstance packs the text, the initial open depth
 * and the wrap flag into a Bundle. onCreateView parses the text once, and each model build walks
 * the parsed tree recursively through addRows. Clicking an object or array row flips its state in
 * mToggled, keyed by path, and requests a new build, so the whole walk reruns with that state.
 */
package org.galrinor.jsonviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows a JSON text as a tree of rows (ValueItem_): objects and arrays open and close on a click.
 */
public class JSonViewerFragment extends Fragment {

    /**
     * A single static instance, so callers write JSonViewerFragment.Companion.newInstance(...).
     */
    public static final Companion Companion = new Companion();

    private static final String ARG_JSON = "json";
    private static final String ARG_OPEN_DEPTH = "open_depth";
    private static final String ARG_WRAP = "wrap";

    /** Rows opened or closed by a click, by path; the others follow the initial depth. */
    private final Map<String, Boolean> mToggled = new HashMap<>();

    public static final class Companion {
        private Companion() {
        }

        /**
         * initialOpenDepth: objects and arrays above this depth start open, all when negative. wrap:
         * long rows wrap rather than scroll. styleProvider: none is supported, pass null.
         */
        public JSonViewerFragment newInstance(String jsonString, int initialOpenDepth, boolean wrap, Object styleProvider) {
            // styleProvider is accepted but never stored; only the text, depth and wrap flag reach
            // the Bundle.
            Bundle args = new Bundle();
            args.putString(ARG_JSON, jsonString);
            args.putInt(ARG_OPEN_DEPTH, initialOpenDepth);
            args.putBoolean(ARG_WRAP, wrap);
            JSonViewerFragment fragment = new JSonViewerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when the fragment was made without arguments. A missing depth
        // key reads as 0, which starts even the root closed.
        Bundle args = requireArguments();
        int openDepth = args.getInt(ARG_OPEN_DEPTH);
        boolean wrap = args.getBoolean(ARG_WRAP);
        Object root;
        try {
            // nextValue returns the first value in the text. When the text does not parse, the raw
            // string becomes the root and shows as one quoted string row.
            root = new JSONTokener(args.getString(ARG_JSON, "")).nextValue();
        } catch (JSONException e) {
            root = args.getString(ARG_JSON, "");
        }
        // A final copy is needed because the anonymous controller captures it.
        final Object json = root;
        EpoxyController controller = new EpoxyController() {
            @Override
            protected void buildModels() {
                // The root has no label, depth 0 and path "$". Every other row path is built from
                // this one.
                addRows(this, null, json, 0, "$", openDepth, wrap);
            }
        };
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        // The adapter stays empty until this first build is requested.
        controller.requestModelBuild();
        return recyclerView;
    }

    private void addRows(EpoxyController controller, String label, Object value, int depth, String path,
                         int openDepth, boolean wrap) {
        // For example, a key name under an object gives the prefix "\"name\": ", and an array
        // element at index 2 gives "2: ".
        String prefix = label == null ? "" : label + ": ";
        // The path is the model id that Epoxy uses to match rows between builds.
        ValueItem_ row = new ValueItem_().id(path).depth(depth)
                .onBind((model, holder, position) -> holder.textView.setHorizontallyScrolling(!wrap));
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            // Strings are shown quoted and escaped. Numbers, booleans and JSONObject.NULL go
            // through String.valueOf, and the copy value is the unquoted text.
            String text = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
            row.text(prefix + text).copyValue(String.valueOf(value)).addTo(controller);
            return;
        }
        boolean isObject = value instanceof JSONObject;
        String open = isObject ? "{" : "[";
        String close = isObject ? "}" : "]";
        // The count shows only on a closed row. For example, a closed array of 3 reads "[ 3 ]".
        int size = isObject ? ((JSONObject) value).length() : ((JSONArray) value).length();
        Boolean toggled = mToggled.get(path);
        // A click's choice overrides the depth rule. With openDepth 2, rows at depth 0 and 1 start
        // open and rows at depth 2 start closed.
        boolean opened = toggled != null ? toggled : openDepth < 0 || depth < openDepth;
        row.text(prefix + (opened ? open : open + " " + size + " " + close))
                .copyValue(value.toString())
                .itemClickListener(v -> {
                    // opened is captured at build time, so the listener stores its opposite. The
                    // rebuild then reruns addRows from the root.
                    mToggled.put(path, !opened);
                    controller.requestModelBuild();
                })
                .addTo(controller);
        if (!opened) {
            return;
        }
        if (isObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Children go one level deeper with path "$.key"; array elements get "$[i]", for
                // example "$.items[0]".
                addRows(controller, JSONObject.quote(key), object.opt(key), depth + 1, path + "." + key, openDepth, wrap);
            }
        } else {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                addRows(controller, String.valueOf(i), array.opt(i), depth + 1, path + "[" + i + "]", openDepth, wrap);
            }
        }
        // The closing row takes the id path + "#end" so it differs from the opening row's id. It
        // has no click listener and no copy value, so clicks and long clicks do nothing.
        new ValueItem_().id(path + "#end").text(close).depth(depth).addTo(controller);
    }
}
