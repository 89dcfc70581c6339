/*
 * Serializable response holder that carries one list of Line objects through a getter and a
 * setter. The list stays null until setLineMsg is called.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.Line;

import java.io.Serializable;
import java.util.List;

public class ResponseLineList implements Serializable {

    /**
     * 线路
     */
    private List<Line> lineMsg;

    public List<Line> getLineMsg() {
        return lineMsg;
    }

    public void setLineMsg(List<Line> lineMsg) {
        this.lineMsg = lineMsg;
    }
}
