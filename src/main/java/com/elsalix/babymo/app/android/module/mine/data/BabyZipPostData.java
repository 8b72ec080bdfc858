/*
 * Holds a list of baby ids that starts empty, so callers can add to it at once.
 */
package com.elsalix.babymo.app.android.module.mine.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyZipPostData implements Serializable {
    /**
     * 宝宝id
     */
    public ArrayList<Integer> babyIds = new ArrayList<>();
}
