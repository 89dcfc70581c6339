// Plain stand-in for the Sunmi printer service's ICallback (woyou.aidlservice.jiuiv5), for running
// under Robolectric: told the result of each printer command it was passed with.
package woyou.aidlservice.jiuiv5;

public interface ICallback {
    /** 指令执行的结果 */
    void onRunResult(boolean isSuccess);
}
