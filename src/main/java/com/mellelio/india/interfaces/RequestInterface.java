/*
 * Retrofit service with two GET calls to Firebase Storage files: the station list parsed into
 * Shoutcast objects, and a version object. alt=media asks for the file contents.
 */
package com.mellelio.india.interfaces;

import com.mellelio.india.pojo.Shoutcast;
import com.mellelio.india.pojo.VersionObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestInterface {

    @GET("/v0/b/YOUR_FIREBASE_PROJECT_ID.appspot.com/o/FMRadioIndia%2FfmRadioIndia.json?alt=media")
    Call<List<Shoutcast>> getFmList();

    @GET("/v0/b/YOUR_FIREBASE_PROJECT_ID.appspot.com/o/FMRadioIndia%2Fversion.json?alt=media")
    Call<VersionObject> getVersion();
}
