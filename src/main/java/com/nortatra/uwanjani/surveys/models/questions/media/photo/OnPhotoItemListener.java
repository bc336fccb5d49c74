/*
 * Callback that a photo row calls when its remove icon is tapped.
 */
package com.nortatra.uwanjani.surveys.models.questions.media.photo;

public interface OnPhotoItemListener
{
	public void onDelete(PhotoItem item);
}
