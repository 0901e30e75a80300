// Stand-in for the MobTech SMS verification SDK (cn.smssdk); not the real SDK.
package cn.smssdk;

public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
