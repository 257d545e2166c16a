/*
 * Three distinct consecutive int codes; interface fields are implicitly public static final.
 */
package com.draralix.musicsense.editprofile.easyphotopicker;

public interface EasyImageConfig {

	int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
	int REQ_TAKE_PICTURE = 7459;
	int REQ_CAMERA = 7460;
}
