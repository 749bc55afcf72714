/*
 * Names the outcomes and waiting states of a check event request and maps them to notification
 * message string resources.
 */
package com.zennera.geofencing.ui.enums;

import com.zennera.geofencing.R;

public enum CheckEventRequest {
	CHECKED_GEO,
	CHECKED_QR,
	CHECKED_NFC,
	WAITING_FOR_LOCATION,
	WAITING_FOR_TAG,
	WAITING_FOR_CAMERA,
	BUTTON_DISMISS_CLICKED,
	FORCE_CHECK_OUT,
	TASK_CANCELLED,
	FAKE_LOCATION,
	NO_LOCATION_RECEIVED;

	/**
	 * Only TASK_CANCELLED answers true.
	 */
	public boolean isTaskCancelled() {
		switch (this) {
			case TASK_CANCELLED:
				return true;
			default:
				return false;
		}
	}

	/**
	 * CHECKED_GEO, CHECKED_QR and CHECKED_NFC have no case here and fall to the invalid-data
	 * message, as would any constant added later without its own case.
	 */
	public int getMessageResId(){
		switch (this) {
			case WAITING_FOR_LOCATION:
				return R.string.notify_message_getting_location_geo;
			case WAITING_FOR_CAMERA:
				return R.string.notify_message_getting_location_camera;
			case WAITING_FOR_TAG:
				return R.string.notify_message_getting_location_tag;
			case BUTTON_DISMISS_CLICKED:
				return R.string.notify_message_button_dismiss_clicked;
			case FORCE_CHECK_OUT:
				return R.string.notify_message_force_check_out;
			case FAKE_LOCATION:
				return R.string.notify_message_fake_location;
			case TASK_CANCELLED:
				return R.string.notify_message_task_cancelled;
			case NO_LOCATION_RECEIVED:
				return R.string.notify_message_no_location_received;
			default:
				return R.string.notify_message_invalid_data;
			}
	}

}
