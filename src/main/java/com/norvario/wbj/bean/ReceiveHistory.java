/*
 * Three nested levels mirror a response that lists past receipt bills. The outer object carries a
 * message, a ret code and a ResultBean; that bean carries status, msg and a list of DataBean rows;
 * each row is one bill with its date, cities, parties, goods, quantities and codes. Every level is
 * Serializable, so one outer instance serializes together with its whole list. Every scalar field
 * is a String, and nothing checks that ret and status agree or that data is present.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;
import java.util.List;

/**  
* 历史收货单
*/
public class ReceiveHistory implements Serializable {

	private String message;
	/**
	 * ret is a String, so comparing it with a code needs equals rather than ==, and it reads null
	 * until setRet is called.
	 */
	private String ret;
	private ResultBean result;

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
	 * The class is static, so a ResultBean needs no enclosing ReceiveHistory instance and can be
	 * built and filled on its own before setResult attaches it.
	 */
	public static class ResultBean implements Serializable {

		private String status;
		private String msg;
		/**
		 * The list is stored and returned as the same reference, so rows added through getData
		 * change this bean. data stays null until setData is called, so callers that iterate it
		 * must check for null first. Serializing works only if the List implementation supplied is
		 * itself Serializable, as ArrayList is.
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

		public List<DataBean> getData() {
			return data;
		}

		public void setData(List<DataBean> data) {
			this.data = data;
		}

		/**
		 * Each DataBean is one bill row. It is static and Serializable, so a row can be created
		 * and serialized independently of ResultBean.
		 */
		public static class DataBean implements Serializable {

			private String billDate;
			private String startCityName;
			private String endCityName;
			private String senderName;
			private String senderPhone;
			private String gotterName;
			private String gotterPhone;
			private String gotterAddr;
			private String goodsName;
			private String packName;
			private String billQty;
			private String sumBulkM3;
			private String sumWeightKG;
			/**
			 * The field and its accessors use the spelling getheringAmount, so callers must use
			 * that exact name.
			 */
			private String getheringAmount;
			private String receiveTypeID;
			private String payModeID;
			private String printBillCode;
			private String transmitTypeID;
			/**
			 * Price, volume and weight are text, so any total for a row has to parse them, and an
			 * empty string makes Double.parseDouble throw NumberFormatException.
			 */
			private String priceKGM3Qty;

			public String getTransmitTypeID() {
				return transmitTypeID;
			}

			public void setTransmitTypeID(String transmitTypeID) {
				this.transmitTypeID = transmitTypeID;
			}

			public String getPayModeID() {
				return payModeID;
			}

			public void setPayModeID(String payModeID) {
				this.payModeID = payModeID;
			}

			public String getGotterName() {
				return gotterName;
			}

			public void setGotterName(String gotterName) {
				this.gotterName = gotterName;
			}

			public String getStartCityName() {
				return startCityName;
			}

			public void setStartCityName(String startCityName) {
				this.startCityName = startCityName;
			}

			public String getBillDate() {
				return billDate;
			}

			public void setBillDate(String billDate) {
				this.billDate = billDate;
			}

			public String getSumWeightKG() {
				return sumWeightKG;
			}

			public void setSumWeightKG(String sumWeightKG) {
				this.sumWeightKG = sumWeightKG;
			}

			public String getGotterPhone() {
				return gotterPhone;
			}

			public void setGotterPhone(String gotterPhone) {
				this.gotterPhone = gotterPhone;
			}

			public String getReceiveTypeID() {
				return receiveTypeID;
			}

			public void setReceiveTypeID(String receiveTypeID) {
				this.receiveTypeID = receiveTypeID;
			}

			public String getGetheringAmount() {
				return getheringAmount;
			}

			public void setGetheringAmount(String getheringAmount) {
				this.getheringAmount = getheringAmount;
			}

			public String getSumBulkM3() {
				return sumBulkM3;
			}

			public void setSumBulkM3(String sumBulkM3) {
				this.sumBulkM3 = sumBulkM3;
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

			public String getGotterAddr() {
				return gotterAddr;
			}

			public void setGotterAddr(String gotterAddr) {
				this.gotterAddr = gotterAddr;
			}


			public String getPriceKGM3Qty() {
				return priceKGM3Qty;
			}

			public void setPriceKGM3Qty(String priceKGM3Qty) {
				this.priceKGM3Qty = priceKGM3Qty;
			}

			public String getPrintBillCode() {
				return printBillCode;
			}

			public void setPrintBillCode(String printBillCode) {
				this.printBillCode = printBillCode;
			}

			public String getSenderPhone() {
				return senderPhone;
			}

			public void setSenderPhone(String senderPhone) {
				this.senderPhone = senderPhone;
			}

			public String getPackName() {
				return packName;
			}

			public void setPackName(String packName) {
				this.packName = packName;
			}

			public String getGoodsName() {
				return goodsName;
			}

			public void setGoodsName(String goodsName) {
				this.goodsName = goodsName;
			}

			public String getBillQty() {
				return billQty;
			}

			public void setBillQty(String billQty) {
				this.billQty = billQty;
			}
		}
	}
}
