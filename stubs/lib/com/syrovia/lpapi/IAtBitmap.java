// Missing piece of the com.syrovia SDK (lpapi), written from its callers for running under
// Robolectric: the drawing interface of a label job, which AtBitmap implements.
package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.printer.IDzPrinter;

import java.io.InputStream;
import java.util.List;

/**
 * LPAPI标签绘制接口：在位图上绘制标签的各页，结束后交给打印机打印。
 * <p>
 * 坐标和尺寸的单位由startJob的scaleUnit决定；返回值为0表示成功。
 */
public interface IAtBitmap {

	/** 设置标签的背景颜色（ARGB），新页面以该颜色填充 */
	void setBackground(int color);

	/** 开始一个绘图任务，返回0表示成功 */
	int startJob(int width, int height, int gapLen, int orientation, int scaleUnit, String jobName, int dpi);
	int startJob(int width, int height);
	int startJob(int width, int height, int dpi);
	int startJob(int width, int height, int orientation, int dpi);
	int startJob(int width, int height, int orientation, int scaleUnit, int dpi);

	/** 取消绘图任务 */
	int abortJob();

	/** 结束绘图任务，之后可以通过getJobPages获取各页位图；没有页面时返回5 */
	int endJob();

	/** 获取已结束任务的各页位图 */
	int getJobPages(List<Bitmap> jobPages);
	List<Bitmap> getJobPages();

	/** 开始一页（没有任务时用上次的参数开始任务） */
	int startPage();

	/** 结束一页 */
	int endPage();

	/** 设置后续绘制对象的旋转角度（0/90/180/270，或0~3） */
	int setItemOrientation(int orientation);

	/** 获取后续绘制对象的旋转角度 */
	int getItemOrientation();

	/** 设置水平对齐方式（0左，1中，2右） */
	int setItemHorizontalAlignment(int alignment);

	/** 获取水平对齐方式 */
	int getItemHorizontalAlignment();

	/** 设置垂直对齐方式（0上，1中，2下） */
	int setItemVerticalAlignment(int alignment);

	/** 获取垂直对齐方式 */
	int getItemVerticalAlignment();

	/** 设置线条对齐方式（见AtBitmap.penAlignment） */
	int setItemPenAlignment(int penAlignment);

	/** 获取线条对齐方式 */
	int getItemPenAlignment();

	/** 获取文字按指定字体打印时的长度 */
	int getStrPrintLength(String str, int fontHeight, int fontStyle);

	/** 绘制文字 */
	int drawText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle);
	int drawText(String text, int x, int y, int fontHeight, int fontStyle);
	int drawText(String text, int x, int y, int fontHeight);

	/** 绘制带格式的文字 */
	int drawRichText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle);

	/** 绘制一维码（默认类型60为自动选择） */
	int draw1DBarcode(String text, int barcodeType, int x, int y, int width, int height, int textHeight);
	int draw1DBarcode(String text, int x, int y, int width, int height);

	/** 绘制二维码 */
	int draw2DQRCode(String text, int x, int y, int width, int height);
	int draw2DQRCode(String text, int x, int y, int width);

	/** 绘制PDF417码 */
	int draw2DPdf417(String text, int x, int y, int width, int height);

	/** 绘制矩形框 */
	int drawRectangle(int x, int y, int width, int height, int lineWidth);

	/** 绘制填充矩形 */
	int drawFillRectangle(int x, int y, int width, int height);

	/** 绘制圆角矩形框 */
	int drawRoundRectangle(int x, int y, int width, int height, int cornerWidth, int cornerHeight, int lineWidth);
	int drawRoundRectangle(int x, int y, int width, int height, int cornerWidth, int lineWidth);

	/** 绘制填充圆角矩形 */
	int drawFillRoundRectangle(int x, int y, int width, int height, int cornerWidth, int cornerHeight);
	int drawFillRoundRectangle(int x, int y, int width, int height, int cornerWidth);

	/** 绘制椭圆（圆）框 */
	int drawEllipse(int x, int y, int width, int height, int lineWidth);
	int drawEllipse(int x, int y, int width, int lineWidth);

	/** 绘制填充椭圆（圆） */
	int drawFillEllipse(int x, int y, int width, int height);
	int drawFillEllipse(int x, int y, int width);

	/** 绘制直线 */
	int drawLine(int x1, int y1, int x2, int y2, int lineWidth);

	/** 绘制虚线 */
	int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int[] dashLen, int dashCount);
	int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int dashLen1, int dashLen2);
	int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int dashLen1, int dashLen2, int dashLen3, int dashLen4);

	/** 绘制图片文件 */
	int drawImage(String imageFile, int x, int y, int width, int height, int threshold);
	int drawImage(String imageFile, int x, int y, int width, int height);
	int drawImage(String imageFile, int x, int y);

	/** 绘制位图 */
	int drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int threshold);
	int drawBitmap(Bitmap bitmap, int x, int y, int width, int height);
	int drawBitmap(Bitmap bitmap, int x, int y);
	int drawBitmap(InputStream is, int x, int y, int width, int height, int threshold);
	int drawBitmap(InputStream is, int x, int y, int width, int height);
	int drawBitmap(InputStream is, int x, int y);

	/**
	 * 创建IAtBitmap实例
	 */
	class Factory {
		public static IAtBitmap createInstance() {
			return new AtBitmap(IDzPrinter.Factory.getInstance());
		}
	}
}
