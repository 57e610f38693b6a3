/*
 * Callback that hands a listener a list of FavourateInfo entries.
 */
package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.FavourateInfo;

import java.util.ArrayList;

public interface IFavourateDBListner
{
    public void onFavDataObtained(ArrayList<FavourateInfo> inData);
}
