/*
 * Models a three-level response. The outer object holds ret, message and one ResultBean. The
 * ResultBean holds status, msg and a list of DataBean rows, and each DataBean is a flat set of
 * text fields. getResult returns the nested object and getData returns the list itself, not a
 * copy, so edits made through them change this instance. All three classes implement Serializable,
 * so the whole tree serializes together only if the list assigned to data is itself serializable.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;
import java.util.List;

public class SendHistory implements Serializable {

    /**
     * ret and message sit beside result rather than inside it, so a caller checking an outcome
     * sees two status/message pairs: this one and ResultBean's status and msg. Nothing here
     * reconciles them.
     */
    private String ret;
    /**
     * Null until setResult is called, because no default is created, so getResult().getData()
     * throws when no result was set.
     */
    private ResultBean result;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested class, so instances hold no reference to an enclosing SendHistory and can be
     * built or serialized on their own.
     */
    public static class ResultBean implements Serializable {

        private String status;
        private String msg;
        /**
         * Stays null unless setData is called, so an empty list and a missing list are different
         * states that callers must both handle.
         */
        private List<DataBean> data;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Returns the stored list reference, so adding or removing rows through it alters this
         * ResultBean directly.
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Every field here is a String, including ones whose names suggest weights, volumes,
         * amounts and counts, so numeric work on them needs parsing first. Compared as text, "10"
         * sorts before "9", and a blank or malformed value fails only when it is parsed.
         */
        public static class DataBean implements Serializable {

            private String sumBulkM3;
            private String packName;
            private String startCityName;
            private String priceKGM3Qty;
            private String gotterName;
            private String printBillCode;
            private String transmitTypeID;
            private String billDate;
            private String endCityName;
            private String senderName;
            private String senderPhone;
            private String gotterPhone;
            private String sumWeightKG;
            /**
             * The field and its accessors share the spelling getheringAmount, so the bean property
             * derived from getGetheringAmount is getheringAmount, and renaming only one side
             * breaks that match.
             */
            private String getheringAmount;
            private String receiveTypeID;
            private String payModeID;
            private String billQty;
            private String goodsName;
            private String gotterAddr;

            public String getSumBulkM3() {
                return sumBulkM3;
            }

            public void setSumBulkM3(String sumBulkM3) {
                this.sumBulkM3 = sumBulkM3;
            }

            public String getPackName() {
                return packName;
            }

            public void setPackName(String packName) {
                this.packName = packName;
            }

            public String getStartCityName() {
                return startCityName;
            }

            public void setStartCityName(String startCityName) {
                this.startCityName = startCityName;
            }

            public String getPriceKGM3Qty() {
                return priceKGM3Qty;
            }

            public void setPriceKGM3Qty(String priceKGM3Qty) {
                this.priceKGM3Qty = priceKGM3Qty;
            }

            public String getGotterName() {
                return gotterName;
            }

            public void setGotterName(String gotterName) {
                this.gotterName = gotterName;
            }

            public String getPrintBillCode() {
                return printBillCode;
            }

            public void setPrintBillCode(String printBillCode) {
                this.printBillCode = printBillCode;
            }

            public String getTransmitTypeID() {
                return transmitTypeID;
            }

            public void setTransmitTypeID(String transmitTypeID) {
                this.transmitTypeID = transmitTypeID;
            }

            public String getBillDate() {
                return billDate;
            }

            public void setBillDate(String billDate) {
                this.billDate = billDate;
            }

            public String getEndCityName() {
                return endCityName;
            }

            public void setEndCityName(String endCityName) {
                this.endCityName = endCityName;
            }

            public String getSenderName() {
                return senderName;
            }

            public void setSenderName(String senderName) {
                this.senderName = senderName;
            }

            public String getSenderPhone() {
                return senderPhone;
            }

            public void setSenderPhone(String senderPhone) {
                this.senderPhone = senderPhone;
            }

            public String getGotterPhone() {
                return gotterPhone;
            }

            public void setGotterPhone(String gotterPhone) {
                this.gotterPhone = gotterPhone;
            }

            public String getSumWeightKG() {
                return sumWeightKG;
            }

            public void setSumWeightKG(String sumWeightKG) {
                this.sumWeightKG = sumWeightKG;
            }

            public String getGetheringAmount() {
                return getheringAmount;
            }

            public void setGetheringAmount(String getheringAmount) {
                this.getheringAmount = getheringAmount;
            }

            public String getReceiveTypeID() {
                return receiveTypeID;
            }

            public void setReceiveTypeID(String receiveTypeID) {
                this.receiveTypeID = receiveTypeID;
            }

            public String getPayModeID() {
                return payModeID;
            }

            public void setPayModeID(String payModeID) {
                this.payModeID = payModeID;
            }

            public String getBillQty() {
                return billQty;
            }

            public void setBillQty(String billQty) {
                this.billQty = billQty;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGotterAddr() {
                return gotterAddr;
            }

            public void setGotterAddr(String gotterAddr) {
                this.gotterAddr = gotterAddr;
            }
        }
    }
}
