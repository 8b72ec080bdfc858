// Stand-in for the DCloud uni-app SDK: the running web app a page belongs to, which forwards system events to its listeners.
package io.dcloud.common.DHInterface;

public interface IApp {
    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
