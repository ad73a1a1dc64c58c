/*
 * Carries one work order as boxed fields with plain accessors, so any value not yet set stays
 * null. Two methods build display text from the payment fields: getRepairType turns IsFree into an
 * in-warranty or out-of-warranty label, and getPriceStr picks which amount to show with a 元
 * suffix. The nested StateType holds int constants for comparing against State. Both the class and
 * its nested type are Serializable, so an instance can be passed whole wherever Java serialization
 * is used.
 */
package com.jalvilio.beans;

import java.io.Serializable;

public class Task implements Serializable {
	/**
	 * 工单状态列表
	 */
	public static class StateType implements Serializable {
		/**
		 * StateType only holds int constants; its serialVersionUID is fixed at 1L like the outer
		 * class.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * ALL is -1, outside every State value listed on the State field, so it cannot be mistaken
		 * for a real state; DJS, DWC, KQD, DTZ and DPJ reuse 4, 5, 22, 55 and 56 from that list.
		 */
		public static final int ALL = -1;
		/**
		 * 待接收值
		 */
		public static final int DJS = 4;
		/**
		 * 待完成值
		 */
		public static final int DWC = 5;
		/**
		 * 待评价值
		 */
		public static final int DPJ = 56;
		/**
		 * 待初审值
		 */
		public static final int DTZ = 55;
		/**
		 * 客去单
		 */
		public static final int KQD = 22;

	}

	/**
	 * Fixed at 1L so Java serialization keeps accepting Task instances while the fields stay
	 * compatible; every field type here (String and boxed Integer, Double, Boolean) is itself
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	// 后台实体类字段
	private Integer ID; // 任务ID
	/**
	 * Numeric and flag fields use boxed types, so each may be null when not filled; code that
	 * unboxes them, as getRepairType and getPriceStr do, needs them set first.
	 */
	private Integer FromUserID;
	private String FromUserName;
	private Integer FromUserType;

	private Integer ToUserID;
	private String ToUserName;
	/**
	 * The _Incept fields sit beside plainer ones such as BuyerPhone and BuyerTel; this class keeps
	 * both as separate values and never copies one into the other.
	 */
	private String Title_Incept;
	private String BuyerPhone_Incept;
	private String BuyerTel_Incept;
	private String BuyerFullAddress_Incept;
	/**
	 * IsFree drives both derived strings below: getRepairType takes its label from it and
	 * getPriceStr uses it to choose the amount.
	 */
	private Boolean IsFree;
	private String BuyerProvince;
	private String BuyerCity;
	private String BuyerDistrict;
	private String BuyerTown;
	private String BuyerAddress;

	private Double Price; // 买家期望价格
	private Double PriceAdvice; // 建议价
	/**
	 * getPriceStr reads PayMoney only when IsFree is false; in every other case it shows
	 * PayMoneyIncept.
	 */
	private Double PayMoney;
	private Double PayMoneyIncept;
	private Boolean IsPayOnline;

	private String Postscript; // 买家留言
	private String BarCode; // 任务条码
	private String OrderNumber;
	private String BuyerPhone;
	private String BuyerTel;

	private String WaiterName;
	private String RefuseRemark;
	private String FinishRemark;
	private String FinishVoucher;
	private String BacktrackRemark;

	private String UnfinishedRemark;
	private String BuyerCommentStr;
	private String ToTo;

	private Double AddMoney;
	private String AddMoneyReason;

	private String BuyTimeStr; // 购买时间
	private String ExpectantTimeStr; // 期望维修时间
	private String ServiceClassify; // 维修大类
	private String ProductBreed; // 商品品牌

	private String ProductClassify; // 维修性质（保内保外）
	private String Payment; // 判别扫码或备注
	/**
	 * Kept as Integer, so an unset state stays null instead of defaulting to 0, which the listed
	 * values already use.
	 */
	private Integer State; // 工单状态值 0待推送 4待接收 5待完成 22客取单 55待验收 56待评价 6已完成 10其它
	private String BuyerName; // 买家昵称

	// 自定义
	/**
	 * 对应的状态文本
	 */
	private String StateStr;

	/**
	 * 接收日期文本
	 */
	private String AddTime;

	/**
	 * 商品类别文本
	 */
	private String ProductType;

	private String ProductBreedID; // 商品品牌
	private String ProductClassify1ID; // 维修性质（保内保外）;
	private String ProductClassify2ID; // 维修性质（保内保外）;

	/**
	 * The accessors only read or replace one field each; none checks, converts or copies its
	 * argument.
	 */
	public String getProductBreedID() {
		return ProductBreedID;
	}

	public void setProductBreedID(String productBreedID) {
		ProductBreedID = productBreedID;
	}

	public String getProductClassify1ID() {
		return ProductClassify1ID;
	}

	public void setProductClassify1ID(String productClassify1ID) {
		ProductClassify1ID = productClassify1ID;
	}

	public String getProductClassify2ID() {
		return ProductClassify2ID;
	}

	public void setProductClassify2ID(String productClassify2ID) {
		ProductClassify2ID = productClassify2ID;
	}

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public Integer getFromUserID() {
		return FromUserID;
	}

	public void setFromUserID(Integer fromUserID) {
		FromUserID = fromUserID;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	public Integer getFromUserType() {
		return FromUserType;
	}

	public void setFromUserType(Integer fromUserType) {
		FromUserType = fromUserType;
	}

	public Integer getToUserID() {
		return ToUserID;
	}

	public void setToUserID(Integer toUserID) {
		ToUserID = toUserID;
	}

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getTitle_Incept() {
		return Title_Incept;
	}

	public void setTitle_Incept(String title_Incept) {
		Title_Incept = title_Incept;
	}

	public String getBuyerPhone_Incept() {
		return BuyerPhone_Incept;
	}

	public void setBuyerPhone_Incept(String buyerPhone_Incept) {
		BuyerPhone_Incept = buyerPhone_Incept;
	}

	public String getBuyerTel_Incept() {
		return BuyerTel_Incept;
	}

	public void setBuyerTel_Incept(String buyerTel_Incept) {
		BuyerTel_Incept = buyerTel_Incept;
	}

	public String getBuyerFullAddress_Incept() {
		return BuyerFullAddress_Incept;
	}

	public void setBuyerFullAddress_Incept(String buyerFullAddress_Incept) {
		BuyerFullAddress_Incept = buyerFullAddress_Incept;
	}

	/**
	 * Returns the boxed value as stored, so it can be null; getRepairType unboxes this result
	 * directly.
	 */
	public Boolean getIsFree() {
		return IsFree;
	}

	public void setIsFree(Boolean isFree) {
		IsFree = isFree;
	}

	public String getBuyerProvince() {
		return BuyerProvince;
	}

	public void setBuyerProvince(String buyerProvince) {
		BuyerProvince = buyerProvince;
	}

	public String getBuyerCity() {
		return BuyerCity;
	}

	public void setBuyerCity(String buyerCity) {
		BuyerCity = buyerCity;
	}

	public String getBuyerDistrict() {
		return BuyerDistrict;
	}

	public void setBuyerDistrict(String buyerDistrict) {
		BuyerDistrict = buyerDistrict;
	}

	public String getBuyerTown() {
		return BuyerTown;
	}

	public void setBuyerTown(String buyerTown) {
		BuyerTown = buyerTown;
	}

	public String getBuyerAddress() {
		return BuyerAddress;
	}

	public void setBuyerAddress(String buyerAddress) {
		BuyerAddress = buyerAddress;
	}

	public Double getPrice() {
		return Price;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public Double getPriceAdvice() {
		return PriceAdvice;
	}

	public void setPriceAdvice(Double priceAdvice) {
		PriceAdvice = priceAdvice;
	}

	public Double getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(Double payMoney) {
		PayMoney = payMoney;
	}

	public Double getPayMoneyIncept() {
		return PayMoneyIncept;
	}

	public void setPayMoneyIncept(Double payMoneyIncept) {
		PayMoneyIncept = payMoneyIncept;
	}

	public Boolean getIsPayOnline() {
		return IsPayOnline;
	}

	public void setIsPayOnline(Boolean isPayOnline) {
		IsPayOnline = isPayOnline;
	}

	public String getPostscript() {
		return Postscript;
	}

	public void setPostscript(String postscript) {
		Postscript = postscript;
	}

	public String getWaiterName() {
		return WaiterName;
	}

	public void setWaiterName(String waiterName) {
		WaiterName = waiterName;
	}

	public String getRefuseRemark() {
		return RefuseRemark;
	}

	public void setRefuseRemark(String refuseRemark) {
		RefuseRemark = refuseRemark;
	}

	public String getFinishRemark() {
		return FinishRemark;
	}

	public void setFinishRemark(String finishRemark) {
		FinishRemark = finishRemark;
	}

	public String getFinishVoucher() {
		return FinishVoucher;
	}

	public void setFinishVoucher(String finishVoucher) {
		FinishVoucher = finishVoucher;
	}

	public String getBacktrackRemark() {
		return BacktrackRemark;
	}

	public void setBacktrackRemark(String backtrackRemark) {
		BacktrackRemark = backtrackRemark;
	}

	public String getUnfinishedRemark() {
		return UnfinishedRemark;
	}

	public void setUnfinishedRemark(String unfinishedRemark) {
		UnfinishedRemark = unfinishedRemark;
	}

	public String getBuyerCommentStr() {
		return BuyerCommentStr;
	}

	public void setBuyerCommentStr(String buyerCommentStr) {
		BuyerCommentStr = buyerCommentStr;
	}

	public String getToTo() {
		return ToTo;
	}

	public void setToTo(String toTo) {
		ToTo = toTo;
	}

	public Double getAddMoney() {
		return AddMoney;
	}

	public void setAddMoney(Double addMoney) {
		AddMoney = addMoney;
	}

	public String getAddMoneyReason() {
		return AddMoneyReason;
	}

	public void setAddMoneyReason(String addMoneyReason) {
		AddMoneyReason = addMoneyReason;
	}

	public String getBuyTimeStr() {
		return BuyTimeStr;
	}

	public void setBuyTimeStr(String buyTimeStr) {
		BuyTimeStr = buyTimeStr;
	}

	public String getExpectantTimeStr() {
		return ExpectantTimeStr;
	}

	public void setExpectantTimeStr(String expectantTimeStr) {
		ExpectantTimeStr = expectantTimeStr;
	}

	public String getServiceClassify() {
		return ServiceClassify;
	}

	public void setServiceClassify(String serviceClassify) {
		ServiceClassify = serviceClassify;
	}

	public String getProductBreed() {
		return ProductBreed;
	}

	public void setProductBreed(String productBreed) {
		ProductBreed = productBreed;
	}

	public String getProductClassify() {
		return ProductClassify;
	}

	public void setProductClassify(String productClassify) {
		ProductClassify = productClassify;
	}

	public String getPayment() {
		return Payment;
	}

	public void setPayment(String payment) {
		Payment = payment;
	}

	/**
	 * Comparing the result with a StateType constant through == unboxes it, which needs State to
	 * be non-null.
	 */
	public Integer getState() {
		return State;
	}

	public void setState(Integer state) {
		State = state;
	}

	public String getBuyerName() {
		return BuyerName;
	}

	public void setBuyerName(String buyerName) {
		BuyerName = buyerName;
	}

	/**
	 * StateStr, AddTime and ProductType hold display text set by callers; nothing in this class
	 * derives them from State or other fields.
	 */
	public String getStateStr() {
		return StateStr;
	}

	public void setStateStr(String stateStr) {
		StateStr = stateStr;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getProductType() {
		return ProductType;
	}

	public void setProductType(String productType) {
		ProductType = productType;
	}

	/**
	 * 根据 IsFree 返回保内或保外
	 */
	public String getRepairType() {
		// Unboxes IsFree: true gives 保内, false gives 保外, and a null IsFree throws
		// NullPointerException, so it must be set before calling.
		return getIsFree() ? "保内" : "保外";
	}

	/**
	 * With IsFree false and PayMoney 0.0 the advice price is shown, e.g. PriceAdvice 80.0 gives
	 * "80.0 元"; IsFree true, or PayMoney above 0 such as 30.0, shows PayMoneyIncept instead.
	 * Because && short-circuits, PayMoney is unboxed only when IsFree is false; a null PriceAdvice
	 * or PayMoneyIncept is not unboxed and prints as "null 元".
	 */
	public String getPriceStr() {
		return !IsFree && !(getPayMoney() > 0) ? getPriceAdvice()
				+ " " + "元" : getPayMoneyIncept() + " " + "元";
	}

	/**
	 * FromUserPhone is declared at the end of the class, which Java allows since fields can be
	 * used by methods above them.
	 */
	public String getFromUserPhone() {
		return FromUserPhone;
	}

	public void setFromUserPhone(String fromUserPhone) {
		FromUserPhone = fromUserPhone;
	}

	public String getBarCode() {
		return BarCode;
	}

	public void setBarCode(String barCode) {
		BarCode = barCode;
	}

	/**
	 * OrderNumber and BarCode are separate strings; nothing here ties one to the other.
	 */
	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getBuyerPhone() {
		return BuyerPhone;
	}

	public void setBuyerPhone(String buyerPhone) {
		BuyerPhone = buyerPhone;
	}

	public String getBuyerTel() {
		return BuyerTel;
	}

	public void setBuyerTel(String buyerTel) {
		BuyerTel = buyerTel;
	}

	/**
	 * Starts null like the other fields until setFromUserPhone is called or a deserialized
	 * instance carries a value.
	 */
	private String FromUserPhone;
}
