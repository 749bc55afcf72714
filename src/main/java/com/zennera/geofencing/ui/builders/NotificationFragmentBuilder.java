/*
 * Collects the text, colors, visibility flags, delay and enter animation for a
 * NotificationFragment and pushes them into the fragment's state view properties. show and
 * showWithCallback wait for the delay on a Handler, then set the animation, store this builder as
 * the fragment's "data" argument and add the fragment to its activity. refresh and applyAndDismiss
 * update a fragment that is already shown, and applyAndDismiss also dismisses it after the delay.
 * Because the builder travels as a Parcelable argument, writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.zennera.geofencing.ui.builders;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ui.fragment.NotificationFragment;

public class NotificationFragmentBuilder implements Parcelable {

	/**
	 * Target of every apply, show and dismiss call; it is not written to the parcel, so it stays
	 * null in a builder rebuilt from a Parcel.
	 */
	private NotificationFragment fragment;
	private String message;
	/**
	 * delay is in milliseconds and defaults to zero; it is not part of the parcel either, so a
	 * rebuilt builder has a delay of zero.
	 */
	private int textColor=Color.BLACK,
			delay,
			backgroundColor=Color.WHITE,
			animationRes = R.anim.fragment_anim_north_open_enter;

	private boolean iconShown=false,
			swipeButtonShown=false,
			closeShown=false,
			buttonShown=false;

	public NotificationFragmentBuilder(final NotificationFragment fragment) {
		this.fragment=fragment;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: message, text color, background color, four
	 * flag bytes, then the animation resource. A change on one side must be mirrored on the other.
	 */
	protected NotificationFragmentBuilder(Parcel in) {
		message = in.readString();
		textColor = in.readInt();
		backgroundColor = in.readInt();
		// Each flag is stored as one byte, nonzero meaning true.
		iconShown = in.readByte() != 0;
		swipeButtonShown = in.readByte() != 0;
		closeShown = in.readByte() != 0;
		buttonShown = in.readByte() != 0;
		animationRes = in.readInt();
	}

	public static final Creator<NotificationFragmentBuilder> CREATOR = new Creator<NotificationFragmentBuilder>() {
		@Override
		public NotificationFragmentBuilder createFromParcel(Parcel in) {
			return new NotificationFragmentBuilder(in);
		}

		@Override
		public NotificationFragmentBuilder[] newArray(int size) {
			return new NotificationFragmentBuilder[size];
		}
	};

	/**
	 * Returns without effect when getStateView is null.
	 */
	public static void applyTo(final NotificationFragment notificationFragment, final NotificationFragmentBuilder builder){
		if (notificationFragment.getStateView()==null){
			return;
		}
		notificationFragment.getStateView().properties.message.setValue(builder.getMessage());
		notificationFragment.getStateView().properties.textColor.setValue(builder.getTextColor());
		notificationFragment.getStateView().properties.iconVisible.setValue(builder.isIconShown());
		notificationFragment.getStateView().properties.swipeButtonVisible.setValue(builder.isSwipeButtonShown());
		notificationFragment.getStateView().properties.closeButtonVisible.setValue(builder.isCloseShown());
		// Primary button visibility is set to false on every apply, independent of buttonShown.
		notificationFragment.getStateView().properties.primaryButtonVisible.setValue(Boolean.FALSE);
		notificationFragment.getStateView().properties.backgroundColor.setValue(builder.getBackgroundColor());
	}

	public void applyAndDismiss() {
		applyTo(fragment, this);
		// The no-argument Handler binds to the calling thread's Looper, so this and the other
		// posting methods must be called from a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fragment.dismiss();
			}
		}, delay);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getMessage() {
		return message;
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean isSwipeButtonShown() {
		return swipeButtonShown;
	}

	public boolean isCloseShown() {
		return closeShown;
	}

	public boolean isIconShown() {
		return iconShown;
	}

	public void refresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The update is applied only when isAdded() holds at the moment the delayed task runs.
				if (fragment.isAdded()) {
					applyTo(fragment, NotificationFragmentBuilder.this);
				}
			}
		}, delay);
	}

	/**
	 * Each setter returns this so calls can be chained before show.
	 */
	public NotificationFragmentBuilder setAnimationRes(int animationRes) {
		this.animationRes = animationRes;
		return this;
	}

	public NotificationFragmentBuilder setButtonShown(final boolean buttonShown) {
		this.buttonShown = buttonShown;
		return this;
	}

	public NotificationFragmentBuilder setCloseShown(final boolean closeShown) {
		this.closeShown = closeShown;
		return this;
	}

	public NotificationFragmentBuilder setIconShown(boolean iconShown) {
		this.iconShown = iconShown;
		return this;
	}

	public NotificationFragmentBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public NotificationFragmentBuilder setSwipeButtonShown(boolean swipeButtonShown) {
		this.swipeButtonShown = swipeButtonShown;
		return this;
	}

	public NotificationFragmentBuilder setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public NotificationFragmentBuilder setDelay(int delay) {
		this.delay = delay;
		return this;
	}

	public void show(){
		showWithCallback(null);
	}

	/**
	 * callback may be null, since show passes null, and is handed to addToActivity unchanged.
	 */
	public void showWithCallback(final Runnable callback) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The animation is set before the fragment is added so the enter transition can
				// use it.
				fragment.setTransitionAnimation(animationRes);
				Bundle bundle = new Bundle();
				// The builder is stored under the key "data", which readers of these arguments
				// must use.
				bundle.putParcelable("data", NotificationFragmentBuilder.this);
				fragment.setArguments(bundle);
				// A fragment already shown keeps its view, so the new settings are applied to it.
				if (fragment.isAdded()) applyTo(fragment, NotificationFragmentBuilder.this);
				fragment.addToActivity(callback);
			}
		}, delay);

	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeInt(textColor);
		dest.writeInt(backgroundColor);
		dest.writeByte((byte) (iconShown ? 1 : 0));
		dest.writeByte((byte) (swipeButtonShown ? 1 : 0));
		dest.writeByte((byte) (closeShown ? 1 : 0));
		dest.writeByte((byte) (buttonShown ? 1 : 0));
		dest.writeInt(animationRes);
	}
}
