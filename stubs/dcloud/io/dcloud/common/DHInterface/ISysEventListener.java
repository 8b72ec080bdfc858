// Stand-in for the DCloud uni-app SDK: a listener for the host's system events (onActivityResult args: Object[]{requestCode, resultCode, data}).
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onActivityResult }

    boolean onExecute(SysEventType pEventType, Object pArgs);
}
