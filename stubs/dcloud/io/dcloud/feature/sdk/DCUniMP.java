// Stand-in for the DCloud uni-app SDK: an opened mini-program; it keeps its state and the events the app sent it.
package io.dcloud.feature.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;

/**
 * Nothing runs or is drawn here: show, hide and close only change the recorded state, and sent
 * events are queued in a list instead of reaching mini-program pages.
 */
public class DCUniMP implements IUniMP {

    public enum State { SHOWN, HIDDEN, CLOSED }

    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private final String appid;
    private final String redirectPath;
    private final JSONObject extraData;
    private State state = State.SHOWN;
    private final List<Event> events = new ArrayList<>();

    DCUniMP(String appid, String redirectPath, JSONObject extraData) {
        this.appid = appid;
        this.redirectPath = redirectPath;
        this.extraData = extraData;
    }

    @Override
    public String getAppid() {
        return appid;
    }

    public String getRedirectPath() {
        return redirectPath;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public State getState() {
        return state;
    }

    /** The events the app sent to this mini-program, oldest first. */
    public List<Event> getEvents() {
        return events;
    }

    @Override
    public boolean closeUniMP() {
        if (state == State.CLOSED) return false;
        state = State.CLOSED;
        IUniMPOnCloseCallBack callBack = DCUniMPSDK.getInstance().closeCallBack;
        if (callBack != null) {
            callBack.onClose(appid);
        }
        return true;
    }

    @Override
    public boolean hideUniMP() {
        if (state == State.CLOSED) return false;
        state = State.HIDDEN;
        return true;
    }

    @Override
    public boolean showUniMP() {
        if (state == State.CLOSED) return false;
        state = State.SHOWN;
        return true;
    }

    @Override
    public boolean sendUniMPEvent(String event, Object data) {
        if (state == State.CLOSED) return false;
        events.add(new Event(event, data));
        return true;
    }
}
