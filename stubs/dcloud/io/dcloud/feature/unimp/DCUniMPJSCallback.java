// Stand-in for the DCloud uni-app SDK: the reply handle of a mini-program event (the app never replies).
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
}
