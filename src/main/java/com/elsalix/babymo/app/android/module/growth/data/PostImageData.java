/*
 * Holds a list of photo strings that starts empty rather than null.
 */
package com.elsalix.babymo.app.android.module.growth.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PostImageData implements Serializable {
    public ArrayList<String> photos = new ArrayList<>();
}
