/*
 * Declares the fluent setters of a row model, each returning the builder so calls chain, as
 * addRows does with id, depth, text and addTo. Besides the row's own text, depth, copy value and
 * click listener, it exposes Epoxy's bind, unbind and visibility hooks for the same model and
 * holder types.
 */
package org.galrinor.jsonviewer;

import android.view.View;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * The setters of a JSON viewer row model (ValueItem_).
 */
public interface ValueItemBuilder {
    /**
     * addRows uses this hook to apply the wrap setting to the holder's TextView.
     */
    ValueItemBuilder onBind(OnModelBoundListener<ValueItem_, ValueItem.Holder> onModelBoundListener);

    ValueItemBuilder onUnbind(OnModelUnboundListener<ValueItem_, ValueItem.Holder> onModelUnboundListener);

    ValueItemBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityStateChangedListener);

    ValueItemBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityChangedListener);

    ValueItemBuilder text(CharSequence text);

    ValueItemBuilder depth(int depth);

    ValueItemBuilder copyValue(String copyValue);

    ValueItemBuilder itemClickListener(View.OnClickListener listener);

    /**
     * An overload whose listener type is Epoxy's model-aware click listener rather than a plain
     * View listener.
     */
    ValueItemBuilder itemClickListener(OnModelClickListener<ValueItem_, ValueItem.Holder> listener);
}
