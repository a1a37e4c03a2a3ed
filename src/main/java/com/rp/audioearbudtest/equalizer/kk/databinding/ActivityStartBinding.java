/*
 * Abstract data-binding type for the activity_start layout, holding a final reference to each view
 * that carries an id and offering static factories that create or attach a binding. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with R.layout.activity_start, and every bind
 * overload ends in ViewDataBinding.bind; each uses DataBindingUtil.getDefaultComponent() when no
 * component is given. ActivityStartBindingImpl supplies the actual views through the protected
 * constructor.
 */
package com.rp.audioearbudtest.equalizer.kk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rp.audioearbudtest.equalizer.kk.R;

public abstract class ActivityStartBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final CardView cardAds;

  @NonNull
  public final LinearLayout equiliserRl;

  @NonNull
  public final LinearLayout headphoneTest;

  @NonNull
  public final AppCompatImageView ivAds;

  @NonNull
  public final AppCompatImageView ivInfo;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout relNativeAd;

  @NonNull
  public final LinearLayout startTest;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvOne;

  @NonNull
  public final TextView tvThree;

  @NonNull
  public final TextView tvTwo;

  @NonNull
  public final View view;

  /**
   * The views are stored once here and cannot be swapped later because the fields are final;
   * ActivityStartBindingImpl passes 0 as _localFieldCount because the layout observes no fields.
   */
  protected ActivityStartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView appCompatImageView, CardView cardAds, LinearLayout equiliserRl,
      LinearLayout headphoneTest, AppCompatImageView ivAds, AppCompatImageView ivInfo,
      LinearLayout linearLayout, FrameLayout relNativeAd, LinearLayout startTest, TextView textView,
      TextView tvOne, TextView tvThree, TextView tvTwo, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appCompatImageView = appCompatImageView;
    this.cardAds = cardAds;
    this.equiliserRl = equiliserRl;
    this.headphoneTest = headphoneTest;
    this.ivAds = ivAds;
    this.ivInfo = ivInfo;
    this.linearLayout = linearLayout;
    this.relNativeAd = relNativeAd;
    this.startTest = startTest;
    this.textView = textView;
    this.tvOne = tvOne;
    this.tvThree = tvThree;
    this.tvTwo = tvTwo;
    this.view = view;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root is only used to
   * build layout params for the layout's top view.
   */
  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityStartBinding>inflateInternal(inflater, R.layout.activity_start, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must place the returned root
   * view itself, for example through setContentView.
   */
  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityStartBinding>inflateInternal(inflater, R.layout.activity_start, null, false, component);
  }

  /**
   * Call this only on a view already inflated from activity_start, because the overload below
   * casts the result to this type.
   */
  public static ActivityStartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStartBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type, so the result is cast to this class.
    return (ActivityStartBinding)bind(component, view, R.layout.activity_start);
  }
}
