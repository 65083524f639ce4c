// Stand-in for the Mob SMSSDK's EventHandler (no registry serves SMSSDK): SMSSDK calls
// afterEvent(event, result, data) on a background thread when a request is done. event 2: a
// verification code was sent; event 3: a code was checked. result -1 means it succeeded;
// otherwise data is the Throwable telling why not.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
