// Plain stand-in for the posprinter SDK's IMyBinder (net.posprinter.posprinterface), for running
// under Robolectric: the port operations that PosprinterService's binder offers.
package net.posprinter.posprinterface;

public interface IMyBinder {
    /** 连接蓝牙地址为{@code bleAddress}的打印机 */
    void connectBtPort(String bleAddress, UiExecute uiExecute);

    /** 断开当前连接的端口 */
    void disconnectCurrentPort(UiExecute uiExecute);

    /** 在后台线程中调用{@code processData}生成数据，并发送给当前连接的打印机 */
    void writeDataByYouself(UiExecute uiExecute, ProcessData processData);

    /** 接收打印机发回的数据，连接断开时回调onfailed */
    void acceptdatafromprinter(UiExecute uiExecute);
}
