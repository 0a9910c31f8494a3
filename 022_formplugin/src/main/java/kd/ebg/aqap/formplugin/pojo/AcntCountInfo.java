/*
 * Plain holder for three account counts (total, receipt-capable and note-capable), each defaulting
 * to 0 until set.
 */
package kd.ebg.aqap.formplugin.pojo;

public class AcntCountInfo {
	// 总账户数
	private int acntCount;
	// 支持查回单的账户数
	private int receiptAcntCount;
	// 获取笔记账户数
	private int noteAcntCount;

	public int getNoteAcntCount() {
		return noteAcntCount;
	}
	public void setNoteAcntCount(int noteAcntCount) {
		this.noteAcntCount = noteAcntCount;
	}
	public int getAcntCount() {
		return acntCount;
	}
	public void setAcntCount(int acntCount) {
		this.acntCount = acntCount;
	}
	public int getReceiptAcntCount() {
		return receiptAcntCount;
	}
	public void setReceiptAcntCount(int receiptAcntCount) {
		this.receiptAcntCount = receiptAcntCount;
	}
}
