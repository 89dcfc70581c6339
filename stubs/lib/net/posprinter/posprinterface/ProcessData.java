// Plain stand-in for the posprinter SDK's ProcessData (net.posprinter.posprinterface), for running
// under Robolectric: builds the commands to send, called on the port's background thread.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    /** 返回要依次发送给打印机的数据 */
    List<byte[]> processDataBeforeSend();
}
