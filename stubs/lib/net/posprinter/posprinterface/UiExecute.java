// Plain stand-in for the posprinter SDK's UiExecute (net.posprinter.posprinterface), for running
// under Robolectric: the result callback of a port operation, called on the main thread.
package net.posprinter.posprinterface;

public interface UiExecute {
    /** 操作成功 */
    void onsucess();

    /** 操作失败 */
    void onfailed();
}
