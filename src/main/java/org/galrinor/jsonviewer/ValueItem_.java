/*
 * Epoxy list model for one JSON value row, holding its text, depth, copy value and click listener.
 * Each setter calls onMutation() before writing through to ValueItem, so Epoxy can catch changes
 * made after the model was added to a controller. Bind, unbind and visibility callbacks are
 * forwarded to optional listeners stored here. equals and hashCode cover all row fields but
 * compare listeners only by presence, which is what Epoxy uses to decide whether a row must be
 * rebound.
 */
package org.galrinor.jsonviewer;

import android.view.View;
import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

/**
 * Every fluent override returns ValueItem_ rather than the supertype, so chained builder calls
 * keep access to the row-specific setters.
 */
public class ValueItem_ extends ValueItem
    implements GeneratedModel<ValueItem.Holder>, ValueItemBuilder {
  /**
   * The four listener fields are null until set and are reset to null by reset().
   */
  private OnModelBoundListener<ValueItem_, ValueItem.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<ValueItem_, ValueItem.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * Adding through addWithDebugValidation records the model's state at add time, which the
   * pre-bind and post-bind checks later compare against.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  /**
   * The id overloads only narrow the return type; how ids are derived is left to EpoxyModel.
   */
  @Override
  public ValueItem_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ValueItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ValueItem_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ValueItem_ id(CharSequence key, long id2) {
    super.id(key, id2);
    return this;
  }

  @Override
  public ValueItem_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ValueItem_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ValueItem_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  /**
   * Only one bound listener is kept; a second call replaces the first, and passing null removes
   * it.
   */
  @Override
  public ValueItem_ onBind(
      OnModelBoundListener<ValueItem_, ValueItem.Holder> onModelBoundListener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
    return this;
  }

  @Override
  public ValueItem_ onUnbind(
      OnModelUnboundListener<ValueItem_, ValueItem.Holder> onModelUnboundListener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
    return this;
  }

  @Override
  public ValueItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityStateChangedListener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
    return this;
  }

  @Override
  public ValueItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ValueItem_, ValueItem.Holder> onModelVisibilityChangedListener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
    return this;
  }

  @Override
  public ValueItem_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ValueItem_ show() {
    super.show();
    return this;
  }

  @Override
  public ValueItem_ hide() {
    super.hide();
    return this;
  }

  /**
   * Runs before the view is bound and fails if any field changed after the model was added to the
   * controller.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ValueItem.Holder object,
      final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The listener runs before the check, so a bound listener that changes this model triggers the
   * "during the bind call" error.
   */
  @Override
  public void handlePostBind(final ValueItem.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(ValueItem.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, ValueItem.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  /**
   * Same order as above: listener first, then the superclass, with the percentages and pixel sizes
   * passed through unchanged.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ValueItem.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ValueItem_ text(CharSequence text) {
    onMutation();
    super.setText(text);
    return this;
  }

  public CharSequence text() {
    return super.getText();
  }

  public int depth() {
    return super.getDepth();
  }

  @Override
  public ValueItem_ depth(int value) {
    onMutation();
    super.setDepth(value);
    return this;
  }

  public String copyValue() {
    return super.getCopyValue();
  }

  @Override
  public ValueItem_ copyValue(String value) {
    onMutation();
    super.setCopyValue(value);
    return this;
  }

  public View.OnClickListener itemClickListener() {
    return super.getItemClickListener();
  }

  @Override
  public ValueItem_ itemClickListener(View.OnClickListener listener) {
    onMutation();
    super.setItemClickListener(listener);
    return this;
  }

  @Override
  public ValueItem_ itemClickListener(
      OnModelClickListener<ValueItem_, ValueItem.Holder> listener) {
    onMutation();
    if (listener == null) {
      super.setItemClickListener(null);
    } else {
      super.setItemClickListener(new WrappedEpoxyModelClickListener<>(listener));
    }
    return this;
  }

  @Override
  public ValueItem_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ValueItem_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ValueItem_ that = (ValueItem_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // Text, copy value and click listener use a null-safe equals; depth is compared as an int.
    if (getText() != null ? !getText().equals(that.getText()) : that.getText() != null) {
      return false;
    }
    if (getDepth() != that.getDepth()) {
      return false;
    }
    if (getCopyValue() != null ? !getCopyValue().equals(that.getCopyValue()) : that.getCopyValue() != null) {
      return false;
    }
    if (getItemClickListener() != null ? !getItemClickListener().equals(that.getItemClickListener()) : that.getItemClickListener() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getText() != null ? getText().hashCode() : 0);
    result = 31 * result + getDepth();
    result = 31 * result + (getCopyValue() != null ? getCopyValue().hashCode() : 0);
    result = 31 * result + (getItemClickListener() != null ? getItemClickListener().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ValueItem_{"
        + "text=" + getText()
        + ", depth=" + getDepth()
        + ", copyValue=" + getCopyValue()
        + ", itemClickListener=" + getItemClickListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.item_jv_base_value;
  }

  @Override
  protected ValueItem.Holder createNewHolder(ViewParent parent) {
    return new ValueItem.Holder();
  }

  @Override
  public ValueItem_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setText(null);
    super.setDepth(0);
    super.setCopyValue(null);
    super.setItemClickListener(null);
    super.reset();
    return this;
  }
}
