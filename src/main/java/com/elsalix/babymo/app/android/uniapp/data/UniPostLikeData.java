/*
 * Serializable holder carrying only the id of a post being liked.
 */
package com.elsalix.babymo.app.android.uniapp.data;

import java.io.Serializable;

public class UniPostLikeData implements Serializable {
    public String postId;
}
