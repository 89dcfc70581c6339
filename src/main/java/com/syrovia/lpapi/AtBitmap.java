/*
 * Renders label pages into a list of in-memory ARGB bitmaps through one Android Canvas, converting
 * caller coordinates to pixels at the job's DPI. When scaleUnit is 1 those coordinates are
 * hundredths of a millimetre; when it is 0 they are raw pixels. A job starts explicitly through
 * startJob, after which startPage and endPage bound each page. It can also start implicitly when
 * startPage or a draw call finds no open page, and then endPage ends the whole job. Drawing calls
 * go through startPageCheck, so output lands on the last bitmap in bmpList. Text, barcodes and
 * images are first rendered to a temporary bitmap, then placed by drawToCanvas using the item
 * orientation and alignment fields. endJob rotates each page by the initial orientation, and
 * getJobPages hands the bitmaps to the caller.
 */
package com.syrovia.lpapi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.syrovia.common.DzAssets;
import com.syrovia.common.DzLog;
import com.syrovia.lpapi.helper.EncodeHelper;
import com.syrovia.printer.IDzPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * LPAPI绘制图像辅助类
 * <p>
 * 定义接口可以参考LPAPI的相关定义
 *
 * @see IDzPrinter
 */
public class AtBitmap implements IAtBitmap {
	/**
	 * 日志实例
	 */
	public static final DzLog Log = DzLog.getLog("LPAPI");
	/**
	 * Pages of the current job, one bitmap per opened page; the canvas always targets the last one
	 * added. Null between jobs, and replaced by a fresh list each time initJob succeeds.
	 */
	private LinkedList<Bitmap> bmpList = null;
	/**
	 * 是否已获取标签图像，是则清理时不回收位图
	 */
	private boolean bmpListGot = false;
	/**
	 * 控制是否由用户调用startJob
	 * <p>
	 * 为true，表示用户显式调用startJob成功开始任务，
	 * 此时使用startPage和endPage逐页绘制标签
	 * <p>
	 * 为false，表示用户直接调用startPage开始绘制，
	 * 此时调用endPage会直接结束任务。
	 */
	private boolean userCallStartJob = false;
	/**
	 * True while the canvas targets an open page. startPageCheck opens a new page whenever this is
	 * false. In an explicit job, endPage clears it so the next draw call starts another page.
	 */
	private boolean pageHasStarted = false;
	/**
	 * Set by initJob and cleared by endJob and clearJobData. getJobPages answers 8 while it is
	 * true, so pages can only be collected after endJob.
	 */
	private boolean jobHasStarted = false;
	/**
	 * Reused for every page: startPage points it at each new bitmap with setBitmap.
	 */
	private Canvas canvas = null;
	/**
	 * Shared pen for shapes and plain text. Fill methods switch it to FILL and put STROKE back
	 * afterwards, so the next stroke call starts from the expected style.
	 */
	private Paint paint = null;
	/**
	 * 初始打印方向
	 * <p>
	 * 结束任务时会按该方向旋转各页位图
	 */
	private int initOrientation = 0;
	/**
	 * 标签尺寸的单位
	 */
	private int scaleUnit = 1;
	/**
	 * 页间距离
	 */
	private float gapLen = 0;
	/**
	 * Kept only so startPage can hand it back to initJob when it restarts a job implicitly.
	 */
	private String jobName = null;
	/**
	 * 每个位图的DPI（dots per inch）
	 */
	private int bmpDPI = 203;
	/**
	 * 像素/毫米
	 * <p>
	 * 实际上就是每毫米占的点数
	 */
	private float pixelsPerMM = bmpDPI / 25.4f;
	/** 标签高度 */
	private float labelHeight = 800;
	/** 标签宽度 */
	private float labelWidth = 800;
	/**
	 * As an int, -1 is 0xFFFFFFFF, i.e. opaque white. startPage fills each new page with this
	 * colour at creation.
	 */
	private int backgroundColor = -1;
	/**
	 * 当前绘制对象的旋转角度<br>
	 * 
	 * 取值为0、90、180、270度
	 */
	private int orientation = 0;
	/**
	 * 用户设置的水平对齐方式
	 */
	private int horizontalAlignment = 0;
	/**
	 * 用户设置的垂直对齐方式
	 */
	private int verticalAlignment = 0;
	/**
	 * 1 (the default) keeps outlines inside the given box by shifting edges in by half the line
	 * width; 0 uses the offsets from getOffsetForRectRightBottomByPenAlignment instead. For lines,
	 * 0 draws on the given coordinates and any other value shifts the line sideways.
	 */
	private int penAlignment = 1;
	/**
	 * 为true表示一维条码的文本对齐方式与当前设置的对齐方式一样
	 * <p>
	 * 默认为false
	 */
	private boolean sameAs1DBarcode = false;
	/**
	 * Extra spacing between text lines. It is zero, so consecutive rows sit exactly one font
	 * height apart.
	 */
	private static final float TEXTLINEDISTANCE = 0;

	/**
	 * 构造函数
	 * @param printer	IDzPrinter
	 */
	public AtBitmap(IDzPrinter printer) {

	}

	@Override
	public void setBackground(int color) {
		// Only pages created after this call get the new colour, because the fill happens once, in
		// startPage.
		backgroundColor = color;
	}

	@Override
	public int startJob(int width, int height, int gapLen, int orientation, int scaleUnit, String jobName, int dpi) {
		// initJob validates every argument and leaves all state untouched on failure. Only a
		// successful start switches endPage to the mode that closes a single page rather than the
		// whole job.
		int ret = initJob(width, height, gapLen, orientation, scaleUnit, jobName, dpi);
		if (ret == 0) {
			userCallStartJob = true;
		}
		return ret;
	}

	@Override
	public int startJob(int width, int height) {
		// The shorter overloads chain down to the full form with defaults: 203 DPI, orientation 0,
		// scaleUnit 1 (hundredths of a millimetre), no gap and no job name.
		return startJob(width, height, 203);
	}

	@Override
	public int startJob(int width, int height, int dpi) {
		return startJob(width, height, 0, dpi);
	}

	@Override
	public int startJob(int width, int height, int orientation, int dpi) {
		return startJob(width, height, orientation, 1, dpi);
	}

	@Override
	public int startJob(int width, int height, int orientation, int scaleUnit, int dpi) {
		return startJob(width, height, 0, orientation, scaleUnit, null, dpi);
	}

	@Override
	public int abortJob() {
		// Discards the job's pages through clearJob, recycling them unless getJobPages has already
		// handed them out.
		clearJob();
		return 0;
	}

	@Override
	public int endJob() {
		// If nothing was drawn, the empty job is discarded and 5 is returned. Otherwise the pages
		// are rotated and the flags cleared, but bmpList is kept so getJobPages can still return
		// it.
		int ret = 0;
		if (bmpList == null || bmpList.size() <= 0) {
			clearJob();
			ret = 5;
		} else {
			rotateBmpList();
			pageHasStarted = false;
			jobHasStarted = false;
			userCallStartJob = false;
		}
		return ret;
	}

	@Override
	public int getJobPages(List<Bitmap> jobPages) {
		// Return codes: 1 for a null list, 8 while a job is still open, 5 when there are no pages,
		// and 0 after appending them. Marking bmpListGot stops a later clearJobData from recycling
		// bitmaps the caller now holds.
		int ret = 1;
		if (jobPages != null) {
			if (jobHasStarted) {
				ret = 8;
			} else {
				if (bmpList == null || bmpList.size() <= 0) {
					ret = 5;
				} else {
					bmpListGot = true;
					for (Bitmap bmp : bmpList) {
						jobPages.add(bmp);
					}
					ret = 0;
				}
			}
		}
		return ret;
	}

	@Override
	public List<Bitmap> getJobPages() {
		// Returns null on any non-zero code from the list-filling form, so the reason is lost.
		List<Bitmap> lst = new ArrayList<>();
		int ret = getJobPages(lst);
		if (ret != 0) {
			lst = null;
		}
		return lst;
	}

	@Override
	public int startPage() {
		int ret = 0;
		// With no active job (before any startJob, or after endJob), a job is rebuilt from the
		// previous one's size, gap, orientation, unit, name and DPI. The stored pixel sizes are
		// converted back to caller units because initJob converts them again. initJob also clears
		// the old job, so pages not collected with getJobPages are recycled at this point.
		if (canvas == null || paint == null || bmpList == null || jobHasStarted != true) {
			ret = initJob(unitChange_IndataOut(labelWidth), unitChange_IndataOut(labelHeight),
					unitChange_IndataOut(gapLen), initOrientation, scaleUnit, jobName, bmpDPI);
			// Marks the job as implicit, so endPage will finish the whole job.
			userCallStartJob = false;
			if (ret != 0) {
				return ret;
			}
		}

		// A page is added only when none is open, so calling startPage twice in a row keeps
		// drawing on the same bitmap. The float label size is truncated: 399.6 px becomes a
		// 399-pixel-wide page.
		if (!(bmpList.size() > 0 && pageHasStarted)) {
			Bitmap newPage = Bitmap.createBitmap((int) labelWidth, (int) labelHeight, Bitmap.Config.ARGB_8888);
			bmpList.add(newPage);
			canvas.setBitmap(newPage);
			canvas.drawColor(backgroundColor);
			pageHasStarted = true;
		}
		return ret;
	}

	@Override
	public int endPage() {
		int ret = 0;
		// In an implicit job, endPage runs endJob. A bare startPage, draw and endPage sequence
		// therefore yields a finished one-page job.
		if (!userCallStartJob) {
			ret = endJob();
		} else {
			pageHasStarted = false;
		}
		return ret;
	}

	@Override
	public int setItemOrientation(int orientation) {
		int ret = 0;
		// Accepts either a quarter-turn index (0 to 3, multiplied by 90) or degrees (90, 180,
		// 270); 0 is covered by the index case. Any other value returns 1 and leaves the
		// orientation unchanged. The setting applies only to items drawn afterwards.
		switch (orientation) {
		case 0:
		case 1:
		case 2:
		case 3:
			this.orientation = (orientation * 90);
			break;
		case 90:
		case 180:
		case 270:
			this.orientation = orientation;
			break;
		default:
			ret = 1;
			break;
		}
		return ret;
	}

	@Override
	public int getItemOrientation() {
		return orientation;
	}

	@Override
	public int setItemHorizontalAlignment(int alignment) {
		int ret = 0;
		// 0, 1 and 2 are stored and used by getHorizontalAlignmentXaxis as start, centre and end.
		// 3 leaves the stored alignment alone and only sets sameAs1DBarcode. Nothing in this class
		// resets that flag to false.
		switch (alignment) {
		case 0:
		case 1:
		case 2:
			horizontalAlignment = alignment;
			break;
		case 3:
			sameAs1DBarcode = true;
			break;
		default:
			ret = 1;
			break;
		}
		return ret;
	}

	@Override
	public int getItemHorizontalAlignment() {
		return horizontalAlignment;
	}

	@Override
	public int setItemVerticalAlignment(int alignment) {
		int ret = 0;
		// Same 0–2 range as the horizontal setting. getVerticalAlignmentYaxis decides how each
		// value maps to an offset for the current orientation.
		switch (alignment) {
		case 0:
		case 1:
		case 2:
			verticalAlignment = alignment;
			break;
		default:
			ret = 1;
			break;
		}
		return ret;
	}

	@Override
	public int getItemVerticalAlignment() {
		return verticalAlignment;
	}

	@Override
	public int setItemPenAlignment(int penAlignment) {
		int ret = 0;
		// Only 0 and 1 are accepted; other values return 1 and leave the setting unchanged.
		switch (penAlignment) {
		case 0:
		case 1:
			this.penAlignment = penAlignment;
			break;
		default:
			ret = 1;
			break;
		}
		return ret;
	}

	@Override
	public int getItemPenAlignment() {
		return penAlignment;
	}

	@Override
	public int getStrPrintLength(String str, int fontHeight, int fontStyle) {
		// Returns -1 for a null string, a non-positive height, or a style outside 0–4 and 8, since
		// the default branch never sets len. The result is in caller units, rounded up by
		// unitChange_IndataOut.
		int len = -1;
		if (str == null || fontHeight <= 0) {
			return len;
		}
		float f_fontHeight = unitChange_OutDataIn(fontHeight);
		if (f_fontHeight <= 0) {
			return len;
		}

		// A freshly built paint is used, so measuring neither disturbs the job's paint nor needs
		// an open job. The resets after each case only affect this throwaway paint.
		Paint tempPaint = getPaint();
		tempPaint.setAntiAlias(true);
		tempPaint.setColor(Color.BLACK);
		tempPaint.setStyle(Paint.Style.STROKE);

		// Style codes: 0 plain, 1 bold, 2 italic (skew -0.6), 3 bold italic, 4 underline, 8
		// strikethrough. Other values, including sums such as 5, are not recognised.
		switch (fontStyle) {
		case 0:
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			break;
		case 1:
			tempPaint.setFakeBoldText(true);
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			tempPaint.setFakeBoldText(false);
			break;
		case 2:
			tempPaint.setTextSkewX(-0.6f);
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			tempPaint.setTextSkewX(0);
			break;
		case 3:
			tempPaint.setFakeBoldText(true);
			tempPaint.setTextSkewX(-0.6f);
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			tempPaint.setFakeBoldText(false);
			tempPaint.setTextSkewX(0);
			break;
		case 4:
			tempPaint.setUnderlineText(true);
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			tempPaint.setUnderlineText(false);
			break;
		case 8:
			tempPaint.setStrikeThruText(true);
			tempPaint.setStyle(Paint.Style.FILL);
			tempPaint.setTextSize(f_fontHeight);
			len = unitChange_IndataOut(getLineTextWidth(str, tempPaint));
			tempPaint.setStrikeThruText(false);
			break;
		default:

			break;
		}
		return len;
	}

	@Override
	public int drawText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle) {
		// The style is applied to the shared paint only around drawTextToCanvas and then undone,
		// so later items start plain. An unrecognised style returns 1 after the page has already
		// been opened.
		int ret = startPageCheck();
		if (ret == 0) {
			switch (fontStyle) {
			case 0:
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				break;
			case 1:
				paint.setFakeBoldText(true);
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				paint.setFakeBoldText(false);
				break;
			case 2:
				paint.setTextSkewX(-0.6f);
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				paint.setTextSkewX(0);
				break;
			case 3:
				paint.setFakeBoldText(true);
				paint.setTextSkewX(-0.6f);
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				paint.setFakeBoldText(false);
				paint.setTextSkewX(0);
				break;
			case 4:
				paint.setUnderlineText(true);
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				paint.setUnderlineText(false);
				break;
			case 8:
				paint.setStrikeThruText(true);
				ret = drawTextToCanvas(text, x, y, width, height, fontHeight);
				paint.setStrikeThruText(false);
				break;
			default:
				ret = 1;
				break;
			}
		}
		return ret;
	}

	@Override
	public int drawText(String text, int x, int y, int fontHeight, int fontStyle) {
		// Width and height of 0 mean no bounding box: lines are not wrapped, and the text bitmap
		// takes the size of the text.
		return drawText(text, x, y, 0, 0, fontHeight, fontStyle);
	}

	@Override
	public int drawText(String text, int x, int y, int fontHeight) {
		return drawText(text, x, y, fontHeight, 0);
	}

	@Override
	public int drawRichText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle) {
		int ret = startPageCheck();
		if (ret != 0) {
			return ret;
		}

		// fontStyle sets the starting style on a copy of the shared paint, so escapes processed
		// later never leak into the job's paint.
		Paint tempPaint = new Paint(paint);
		setPaintFontStyle(fontStyle, tempPaint);

		if (text == null || width < 0 || height < 0 || fontHeight < 0) {
			ret = 1;
		} else if (text.trim() == null || text.trim().equalsIgnoreCase("")) {
			ret = 0;
		} else {
			// A font height of 0 falls back to the box height; if that is also 0 there is no size
			// to use, and 1 is returned.
			if (fontHeight <= 0) {
				if (height <= 0) {
					return 1;
				} else {
					fontHeight = height;
				}
			}
			float f_width = unitChange_OutDataIn(width);
			float f_height = unitChange_OutDataIn(height);
			float f_fontHeight = unitChange_OutDataIn(fontHeight);
			if (f_width < 0 || f_height < 0 || f_fontHeight < 0) {
				ret = 1;
			} else {
				if (f_fontHeight <= 0) {
					if (f_height <= 0) {
						return 1;
					} else {
						f_fontHeight = f_height;
					}
				}
				// For 90 and 270 degrees the text is laid out in an unrotated box with width and
				// height swapped, then turned by drawToCanvas. A 300×100 area therefore gives
				// 100-wide lines.
				float itemWidth = getItemWidth(f_width, f_height, orientation);
				float itemHeight = getItemHeight(f_width, f_height, orientation);
				if (itemWidth < 0 || itemHeight < 0) {
					ret = 1;
				} else {
					tempPaint.setStyle(Paint.Style.FILL);
					tempPaint.setTextSize(f_fontHeight);

					// Line splitting runs the escapes on its own copy of the paint, leaving
					// tempPaint at the starting style for measuring and drawing.
					Paint contentPaint = new Paint(tempPaint);
					List<String> list = getStringListWithChangeFontStyle(text, f_fontHeight,
							(itemWidth <= 0 ? Float.MAX_VALUE : itemWidth), contentPaint);
					if (list == null || list.size() <= 0) {
						ret = 2;
					} else {

						// Each width is measured on a fresh copy because
						// getLineTextWidthWithChangeFontStyle applies escapes to the paint it
						// receives. The widest line, capped at the item width, becomes the text
						// bitmap's width.
						float maxWidth = 0;
						Paint lineWidthPaint = new Paint(tempPaint);
						for (String tempStr : list) {
							float len = getLineTextWidthWithChangeFontStyle(tempStr, lineWidthPaint);
							if (len > maxWidth) {
								maxWidth = len;
							}
						}

						if (itemWidth > 0) {
							if (maxWidth > itemWidth) {
								maxWidth = itemWidth;
							}
						}

						// Three lines at 24 px give 72.1, and the ceiling makes the bitmap 73 px
						// tall. The extra 0.1 guards against rounding the bitmap below the last
						// line. The height is capped at the item height.
						float boxHeight = f_fontHeight * list.size() + TEXTLINEDISTANCE * (list.size() - 1);
						boxHeight += 0.1f;
						if (itemHeight > 0) {
							if (boxHeight > itemHeight) {
								boxHeight = itemHeight;
							}
						}

						Bitmap textBitmap = null;
						textBitmap = getNewBitmap(Math.round((float) Math.ceil(maxWidth)),
								Math.round((float) Math.ceil(boxHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
						Canvas tempCanvas = new Canvas(textBitmap);
						float x_textBitmap = 0;
						float y_textBitamp = 0;

						int maxRow = 0;
						if (boxHeight % f_fontHeight > f_fontHeight) {
							maxRow = (int) (boxHeight / (f_fontHeight + TEXTLINEDISTANCE) + 1);
						} else {
							// Rows that fit: 50 px of box at 24 px per row gives 2, so a third
							// line is silently dropped. The count is clamped to at least 1 and at
							// most the number of lines.
							maxRow = (int) (boxHeight / (f_fontHeight + TEXTLINEDISTANCE));
						}
						if (maxRow < 1) {
							maxRow = 1;
						}
						if (maxRow > list.size()) {
							maxRow = list.size();
						}

						float x_adjust = 0;
						float[] widths = { 0 };
						for (int j = 0; j < maxRow; j++) {
							x_adjust = 0;

							// tempPaint is not reset between lines, so a style switched on in one
							// line carries into the next. The measuring copy is taken at the start
							// of each line to match.
							Paint lastLinePaint = new Paint(tempPaint);
							float lastTextWidth = getLineTextWidthWithChangeFontStyle(list.get(j), lastLinePaint);
							// 1 centres the line within the widest line (half the leftover), 2
							// right-aligns it (all the leftover), and anything else leaves it at
							// the left edge.
							switch (horizontalAlignment) {
							case 1:
								x_adjust = (maxWidth - lastTextWidth) / 2;
								break;
							case 2:
								x_adjust = maxWidth - lastTextWidth;
								break;
							default:
								break;
							}
							if (x_adjust < 0) {
								x_adjust = 0;
							}

							String curLineStr = list.get(j);
							boolean lastIsFirstBackslash = false;
							// Characters are drawn one at a time so the style can change between
							// them; printOffset accumulates each character's advance width.
							float printOffset = 0;
							char lastChar = ' ';
							float lastWidth = 0;
							float lastTextSkewX = 0;
							Paint lastPaint = new Paint(tempPaint);
							for (int i = 0; i < curLineStr.length(); i++) {
								char buffer = curLineStr.charAt(i);
								// The first backslash is swallowed, and the next character decides
								// whether it was a style escape.
								if (buffer == '\\' && !lastIsFirstBackslash) {
									lastIsFirstBackslash = true;
									continue;
								}
								if (lastIsFirstBackslash) {
									lastIsFirstBackslash = false;
									if (isFontStyleChar(buffer)) {
										// 斜体结束时，用最后一个字符的实际边界修正偏移
										if (lastTextSkewX < 0 && lastChar != ' ' && (buffer == 'r' || buffer == 'R')) {
											Rect bounds = new Rect();
											lastPaint.getTextBounds("" + lastChar, 0, 1, bounds);
											printOffset -= lastWidth;
											printOffset += bounds.width();
											lastChar = ' ';
										}
										// Escapes other than \r add to the current style, so \b
										// followed by \i gives bold italic until \r.
										changePaintFontStyle(buffer, tempPaint);
										continue;
									}
								}
								// The baseline sits at minus the font ascent plus the row offset,
								// so the top of each row's text lines up with the row's top edge.
								tempCanvas.drawText(("" + buffer), x_textBitmap + x_adjust + printOffset,
										y_textBitamp - tempPaint.getFontMetrics().ascent + (f_fontHeight + TEXTLINEDISTANCE) * j,
										tempPaint);
								widths[0] = 0;
								tempPaint.getTextWidths(("" + buffer), widths);
								lastWidth = widths[0];
								printOffset += lastWidth;
								lastChar = buffer;
								lastTextSkewX = tempPaint.getTextSkewX();
								// A snapshot of the paint is kept so that, if italic later ends,
								// the last glyph's bounds are measured with the style it was drawn
								// in.
								lastPaint = new Paint(tempPaint);
							}
						}
						// The finished text bitmap is rotated and aligned inside the caller's area
						// by drawToCanvas.
						drawToCanvas(textBitmap, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width, f_height,
								tempPaint);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int draw1DBarcode(String text, int barcodeType, int x, int y, int width, int height, int textHeight) {
		int ret = startPageCheck();
		if (ret != 0) {
			return ret;
		}

		// Height and width must be positive; a text height of 0 means no caption. The text is
		// trimmed before encoding, and an all-blank text is encoded as a single space.
		if (text == null || width <= 0 || height <= 0 || textHeight < 0) {
			ret = 1;
		} else {
			String str = text.trim();
			if (str == null) {
				ret = 1;
			} else {
				if (str.length() <= 0 || str.equalsIgnoreCase("")) {
					str = " ";
				}
				float f_width = unitChange_OutDataIn(width);
				float f_height = unitChange_OutDataIn(height);
				float f_textHeight = unitChange_OutDataIn(textHeight);
				float itemWidth = getItemWidth(f_width, f_height, orientation);
				float itemHeight = getItemHeight(f_width, f_height, orientation);

				// The bar area is the item height minus the caption height, so the caption must be
				// strictly shorter than the item. For example, a 100 px item with a 30 px caption
				// leaves 70 px of bars.
				if (itemHeight <= f_textHeight) {
					ret = 1;
				} else {
					// EncodeHelper produces the bar bitmap at the rounded-up bar size; a null
					// result means the text could not be encoded, reported as 2.
					EncodeHelper encodeHelper = new EncodeHelper(str);
					encodeHelper.setBarcodeFormat(barcodeType);
					encodeHelper.setBackgroundColor(true);
					Bitmap barcodeBmp = encodeHelper.encodeAsBitmap(Math.round((float) Math.ceil(itemWidth)),
							Math.round((float) Math.ceil(itemHeight - f_textHeight)));

					if (barcodeBmp == null) {
						ret = 2;
					} else {
						// Passing the caption height makes drawToCanvas reserve a strip beside the
						// bars and return that strip as x, y, width and height in pixels.
						float[] textDrawPoint = drawToCanvas(barcodeBmp, unitChange_OutDataIn(x),
								unitChange_OutDataIn(y), f_textHeight, f_width, f_height, paint);
						if (textDrawPoint == null || textDrawPoint.length < 4) {
							ret = 2;
						} else {
							// 绘制文本
							if (textHeight > 0) {
								// The caption is centred both ways unless alignment code 3 was
								// set. The caller's alignment is saved and restored, so the
								// caption does not change later items.
								int preHorizontalAlignment = horizontalAlignment;
								int preVerticalAlignment = verticalAlignment;
								if (!sameAs1DBarcode) {
									setItemHorizontalAlignment(1);
									setItemVerticalAlignment(1);
								}
								// The strip is in pixels but drawTextToCanvas expects caller
								// units, so each value is converted back. Rounding up can widen it
								// by one unit.
								ret = drawTextToCanvas(str, unitChange_IndataOut(textDrawPoint[0]), unitChange_IndataOut(textDrawPoint[1]), unitChange_IndataOut(textDrawPoint[2]), unitChange_IndataOut(textDrawPoint[3]), textHeight);
								setItemHorizontalAlignment(preHorizontalAlignment);
								setItemVerticalAlignment(preVerticalAlignment);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int draw1DBarcode(String text, int x, int y, int width, int height) {
		// Uses barcode type 60 and a caption 3 mm tall, converted from pixels into the current
		// caller units.
		return draw1DBarcode(text, 60, x, y, width, height, unitChange_IndataOut(3 * pixelsPerMM));
	}

	@Override
	public int draw2DQRCode(String text, int x, int y, int width, int height) {
		int ret = startPageCheck();
		if (ret == 0) {
			ret = draw2DCode(text, x, y, width, height, BarcodeType2D.QR_CODE);
		}
		return ret;
	}

	@Override
	public int draw2DQRCode(String text, int x, int y, int width) {
		// Passing the width twice gives a square symbol.
		return draw2DQRCode(text, x, y, width, width);
	}

	@Override
	public int draw2DPdf417(String text, int x, int y, int width, int height) {
		int ret = startPageCheck();
		if (ret == 0) {
			ret = draw2DCode(text, x, y, width, height, BarcodeType2D.PDF_417);
		}
		return ret;
	}

	@Override
	public int drawRectangle(int x, int y, int width, int height, int lineWidth) {
		int ret = startPageCheck();
		if (ret == 0) {
			// Outline rectangle: negative sizes or a negative line width return 1. The
			// pen-alignment offsets are added in caller units before conversion.
			if (lineWidth < 0 || width < 0 || height < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(unitChange_OutDataIn(lineWidth));

				// With pen alignment 1 and line width 20: the path runs 10 inside each edge, so
				// the centred stroke exactly covers x to x+width. With 0 the path is x to
				// x+width-20, so the stroke sticks out 10 on the left and top. Odd widths round
				// toward zero: 3 gives offsets of 1 and -1.
				int offsetLT = getOffsetForRectLeftTopByPenAlignment(lineWidth);
				int offsetRB = getOffsetForRectRightBottomByPenAlignment(lineWidth);
				canvas.drawRect(unitChange_OutDataIn(x + offsetLT), unitChange_OutDataIn(y + offsetLT),
						unitChange_OutDataIn(x + width + offsetRB), unitChange_OutDataIn(y + height + offsetRB),
						paint);

				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawFillRectangle(int x, int y, int width, int height) {
		int ret = startPageCheck();
		if (ret == 0) {
			if (width < 0 || height < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(unitChange_OutDataIn(x), unitChange_OutDataIn(y),
						unitChange_OutDataIn(width + x), unitChange_OutDataIn(height + y), paint);
				// The shared paint goes back to STROKE so the next outline call is not filled.
				paint.setStyle(Paint.Style.STROKE);
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawRoundRectangle(int x, int y, int width, int height, int cornerWidth, int cornerHeight, int lineWidth) {
		int ret = startPageCheck();
		if (ret == 0) {
			if (lineWidth < 0 || width < 0 || height < 0 || cornerWidth < 0 || cornerHeight < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(unitChange_OutDataIn(lineWidth));

				int offsetLT = getOffsetForRectLeftTopByPenAlignment(lineWidth);
				int offsetRB = getOffsetForRectRightBottomByPenAlignment(lineWidth);
				RectF roundRect = new RectF(unitChange_OutDataIn(x + offsetLT), unitChange_OutDataIn(y + offsetLT),
						unitChange_OutDataIn(width + x + offsetRB), unitChange_OutDataIn(height + y + offsetRB));

				// cornerWidth and cornerHeight are passed as the x and y corner radii, not
				// diameters.
				canvas.drawRoundRect(roundRect, unitChange_OutDataIn(cornerWidth), unitChange_OutDataIn(cornerHeight), paint);
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawRoundRectangle(int x, int y, int width, int height, int cornerWidth, int lineWidth) {
		return drawRoundRectangle(x, y, width, height, cornerWidth, cornerWidth, lineWidth);
	}

	@Override
	public int drawFillRoundRectangle(int x, int y, int width, int height, int cornerWidth, int cornerHeight) {
		int ret = startPageCheck();
		if (ret == 0) {
			if (width < 0 || height < 0 || cornerWidth < 0 || cornerHeight < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.FILL);
				RectF roundRect = new RectF(unitChange_OutDataIn(x), unitChange_OutDataIn(y),
						unitChange_OutDataIn(width + x), unitChange_OutDataIn(height + y));

				canvas.drawRoundRect(roundRect, unitChange_OutDataIn(cornerWidth), unitChange_OutDataIn(cornerHeight), paint);
				// The shared paint goes back to STROKE after filling, as in the other fill
				// methods.
				paint.setStyle(Paint.Style.STROKE);
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawFillRoundRectangle(int x, int y, int width, int height, int cornerWidth) {
		return drawFillRoundRectangle(x, y, width, height, cornerWidth, cornerWidth);
	}

	@Override
	public int drawEllipse(int x, int y, int width, int height, int lineWidth) {
		int ret = startPageCheck();
		if (ret == 0) {
			if (lineWidth < 0 || width < 0 || height < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(unitChange_OutDataIn(lineWidth));

				// The ellipse's bounding box is shrunk by the same pen-alignment offsets as
				// drawRectangle, so the stroke stays inside the box in mode 1.
				int offsetLT = getOffsetForRectLeftTopByPenAlignment(lineWidth);
				int offsetRB = getOffsetForRectRightBottomByPenAlignment(lineWidth);
				canvas.drawOval(new RectF(unitChange_OutDataIn(x + offsetLT), unitChange_OutDataIn(y + offsetLT),
						unitChange_OutDataIn(x + width + offsetRB), unitChange_OutDataIn(y + height + offsetRB)),
						paint);

				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawEllipse(int x, int y, int width, int lineWidth) {
		return drawEllipse(x, y, width, width, lineWidth);
	}

	@Override
	public int drawFillEllipse(int x, int y, int width, int height) {
		int ret = startPageCheck();
		if (ret == 0) {
			if (width < 0 || height < 0) {
				ret = 1;
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawOval(
						new RectF(unitChange_OutDataIn(x), unitChange_OutDataIn(y),
								unitChange_OutDataIn(x + width), unitChange_OutDataIn(y + height)),
						paint);
				// The shared paint goes back to STROKE after filling.
				paint.setStyle(Paint.Style.STROKE);
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int drawFillEllipse(int x, int y, int width) {
		return drawFillEllipse(x, y, width, width);
	}

	@Override
	public int drawLine(int x1, int y1, int x2, int y2, int lineWidth) {
		int ret = startPageCheck();
		if (ret == 0) {

			// A negative width returns 1; the pen-alignment shift is applied inside
			// drawLineToCanvas.
			if (lineWidth < 0) {
				ret = 1;
			} else {
				ret = drawLineToCanvas(unitChange_OutDataIn(x1), unitChange_OutDataIn(y1), unitChange_OutDataIn(x2),
						unitChange_OutDataIn(y2), unitChange_OutDataIn(lineWidth));
			}
		}
		return ret;
	}

	@Override
	public int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int[] dashLen, int dashCount) {
		int ret = startPageCheck();
		if (ret != 0) {
			return ret;
		}

		// Rejects a missing or empty pattern, a non-positive count and a negative line width.
		// getDashLineList separately rejects negative entries and all-zero patterns.
		if (dashLen == null || dashLen.length <= 0 || dashCount <= 0 || lineWidth < 0) {
			ret = 1;
		} else {
			float f_lineWidth = unitChange_OutDataIn(lineWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(f_lineWidth);

			float xStart, yStart, xEnd, yEnd;
			// The ends are ordered by x so segments are always laid from left to right. For a
			// vertical line the second branch is taken, and the slope becomes infinite.
			if (x1 < x2) {
				xStart = unitChange_OutDataIn(x1);
				yStart = unitChange_OutDataIn(y1);
				xEnd = unitChange_OutDataIn(x2);
				yEnd = unitChange_OutDataIn(y2);
			} else {
				xStart = unitChange_OutDataIn(x2);
				yStart = unitChange_OutDataIn(y2);
				xEnd = unitChange_OutDataIn(x1);
				yEnd = unitChange_OutDataIn(y1);
			}

			double lineLen = Math.sqrt(Math.pow((xStart - xEnd), 2) + Math.pow((yStart - yEnd), 2));
			List<Float> list = getDashLineList(dashLen, dashCount, lineLen);

			// A zero-length line has no segment list, so it returns 1 instead of drawing a dot.
			if (list == null || list.size() <= 0) {
				ret = 1;
			} else {
				double k = getSlope(xStart, yStart, xEnd, yEnd);
				float[] linePoint = { xStart, yStart, 0, 0 };

				// 实线段与空白段交替
				boolean isPrint = true;
				for (float line : list) {
					getDashLineNextPoint(linePoint, line, k, f_lineWidth);

					if (isPrint) {
						int drawLineRet = drawLineToCanvas(linePoint[0], linePoint[1], linePoint[2], linePoint[3],
								f_lineWidth);
						if (drawLineRet != 0) {
							ret = drawLineRet;
							break;
						}
					}
					if (isPrint) {
						isPrint = false;
					} else {
						isPrint = true;
					}
					// The next segment starts exactly where this one ended, whether it was drawn
					// or skipped.
					linePoint[0] = linePoint[2];
					linePoint[1] = linePoint[3];

				}
			}

		}
		return ret;
	}

	@Override
	public int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int dashLen1, int dashLen2) {
		return drawDashLine(x1, y1, x2, y2, lineWidth, new int[] { dashLen1, dashLen2 }, 2);
	}

	@Override
	public int drawDashLine(int x1, int y1, int x2, int y2, int lineWidth, int dashLen1, int dashLen2, int dashLen3,
			int dashLen4) {
		return drawDashLine(x1, y1, x2, y2, lineWidth, new int[] { dashLen1, dashLen2, dashLen3, dashLen4 }, 4);
	}

	@Override
	public int drawImage(String imageFile, int x, int y, int width, int height, int threshold) {
		int ret = 0;
		// A path that is missing, or that is not a regular file, returns 7. Any other failure
		// while reading or drawing returns 2, and the stream is closed in every case.
		if (imageFile != null) {
			FileInputStream fis = null;
			try {
				File f = new File(imageFile);
				if (!f.exists() || !f.isFile()) {
					return 7;
				}

				fis = new FileInputStream(f);
				ret = drawBitmap(fis, x, y, width, height, threshold);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ret = 7;
			} catch (Exception e) {
				e.printStackTrace();
				ret = 2;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			ret = 1;
		}
		return ret;
	}

	@Override
	public int drawImage(String imageFile, int x, int y, int width, int height) {
		// 192 is the default grey level for turning the image into black and white; width and
		// height of 0 keep the image's own size.
		return drawImage(imageFile, x, y, width, height, 192);
	}

	@Override
	public int drawImage(String imageFile, int x, int y) {
		return drawImage(imageFile, x, y, 0, 0);
	}

	@Override
	public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int threshold) {
		int ret = startPageCheck();
		if (ret == 0) {
			// threshold runs from 0 to 257: 257 draws the image as is, 256 draws it in grey, and
			// lower values set the black/white cut.
			if (bitmap == null || width < 0 || height < 0 || threshold > 257 || threshold < 0) {
				ret = 1;
			} else {
				float f_width = unitChange_OutDataIn(width);
				float f_height = unitChange_OutDataIn(height);
				if (f_width < 0 || f_height < 0) {
					ret = 1;
				} else {
					float itemWidth = getItemWidth(f_width, f_height, orientation);
					float itemHeight = getItemHeight(f_width, f_height, orientation);
					if (itemWidth < 0 || itemHeight < 0) {
						ret = 1;
					} else {
						// A zero size takes the bitmap's own size after the orientation swap. With
						// orientation 90 and a 100×40 area the image is scaled to 40×100, then
						// rotated to fill 100×40.
						if (itemWidth <= 0) {
							itemWidth = bitmap.getWidth();
						}
						if (itemHeight <= 0) {
							itemHeight = bitmap.getHeight();
						}
						Bitmap resBmp = Bitmap.createScaledBitmap(bitmap,
								Math.round((float) Math.ceil(itemWidth)),
								Math.round((float) Math.ceil(itemHeight)), false);
						if (resBmp == null || resBmp.getWidth() <= 0 || resBmp.getHeight() <= 0) {
							ret = 2;
						} else {
							// 257：原图绘制；256：灰度绘制；其他：按阈值二值化
							if (threshold == 257) {
								drawToCanvas(resBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width, f_height,
										paint);
							} else if (threshold == 256) {
								// Setting saturation to 0 turns the colour matrix into a greyscale
								// conversion. The result is copied into an RGB_565 bitmap, which
								// has no alpha channel.
								Paint paint_gray = new Paint();
								ColorMatrix cm = new ColorMatrix();
								cm.setSaturation(0);
								ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
								paint_gray.setColorFilter(f);
								Bitmap tempBmp = Bitmap.createBitmap(resBmp.getWidth(), resBmp.getHeight(),
										Bitmap.Config.RGB_565);
								Canvas tempCanvas = new Canvas(tempBmp);
								tempCanvas.drawBitmap(resBmp, 0, 0, paint_gray);
								drawToCanvas(tempBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width,
										f_height, paint);
							} else {
								// Binarisation rewrites pixels in place, so a mutable copy is
								// taken when the scaler returned the caller's own bitmap or an
								// immutable one.
								if (resBmp == bitmap || !resBmp.isMutable()) {
									resBmp = resBmp.copy(Bitmap.Config.ARGB_8888, true);
								}
								Bitmap grayBmp = toBlackWhiteBmp(resBmp, threshold);
								if (grayBmp == null) {
									ret = 2;
								} else {
									drawToCanvas(grayBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width,
											f_height, paint);
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return drawBitmap(bitmap, x, y, width, height, 192);
	}

	@Override
	public int drawBitmap(Bitmap bitmap, int x, int y) {
		return drawBitmap(bitmap, x, y, 0, 0);
	}

	@Override
	public int drawBitmap(InputStream is, int x, int y, int width, int height, int threshold) {
		if (is == null) {
			return 1;
		} else {
			// decodeStream gives null for data it cannot decode, and drawBitmap then returns 1.
			Bitmap bm = BitmapFactory.decodeStream(is);
			return drawBitmap(bm, x, y, width, height, threshold);
		}
	}

	@Override
	public int drawBitmap(InputStream is, int x, int y, int width, int height) {
		return drawBitmap(is, x, y, width, height, 192);
	}

	@Override
	public int drawBitmap(InputStream is, int x, int y) {
		return drawBitmap(is, x, y, 0, 0);
	}

	private static Typeface getTypeface(String fontFile) {
		// DzAssets supplies a file path for the named asset; a null path or a font that fails to
		// load returns null, so the caller can try the next name.
		fontFile = DzAssets.getClonedFile(fontFile, 5601);
		if (fontFile != null) {
			try {
				return Typeface.createFromFile(fontFile);
			} catch (Throwable e) {
			}
		}
		return null;
	}

	private Paint getPaint() {
		// Tries three font files in order and falls back to the system default typeface. The pen
		// starts black, anti-aliased and in STROKE style.
		Paint paint = new Paint();
		Typeface font = getTypeface("\u9ed1\u4f53.ttf");
		if (font == null)
			font = getTypeface("SIMHEI.ttf");
		if (font == null)
			font = getTypeface("FONT.ttf");
		if (font == null)
			font = Typeface.DEFAULT;

		paint.setTypeface(font);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	private int initJob(int labelWidth, int labelHeight, int gapLen, int initOrientation, int scaleUnit, String jobName,
			int bmpDPI) {
		int ret = 1;
		// Orientation may be an index 0–3 or degrees 90, 180 or 270. Size must be positive, gap
		// non-negative, DPI positive and scaleUnit 0 or 1; otherwise 1 is returned with no state
		// changed.
		switch (initOrientation) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 90:
		case 180:
		case 270:
			if (labelWidth > 0 && labelHeight > 0 && gapLen >= 0 && bmpDPI > 0
					&& (scaleUnit == 1 || scaleUnit == 0)) {
				// The previous job is cleared first. scaleUnit and pixelsPerMM must be set before
				// the size conversions below. For example, 5000 hundredths of a millimetre at 203
				// DPI is 50 × 7.992 ≈ 399.6 px.
				clearJobData();
				this.scaleUnit = scaleUnit;
				this.bmpDPI = bmpDPI;
				pixelsPerMM = this.bmpDPI / 25.4f;
				this.labelHeight = unitChange_OutDataIn(labelHeight);
				this.labelWidth = unitChange_OutDataIn(labelWidth);

				this.initOrientation = initOrientation;
				this.jobName = jobName;

				canvas = new Canvas();
				paint = getPaint();
				bmpList = new LinkedList<Bitmap>();

				this.gapLen = unitChange_OutDataIn(gapLen);

				jobHasStarted = true;
				ret = 0;
			}
			break;
		default:
			break;
		}
		return ret;
	}

	private void clearJobData() {

		// Pages are recycled only if getJobPages never handed them out; the caller owns handed-out
		// bitmaps. Resetting bmpListGot lets the next job's pages be recycled normally.
		if (bmpList != null) {
			if (!bmpListGot) {
				for (Bitmap bmp : bmpList) {
					bmp.recycle();
				}
			}
			bmpList = null;
		}
		bmpListGot = false;

		canvas = null;
		paint = null;
		pageHasStarted = false;
		jobHasStarted = false;
	}

	private void clearJob() {
		clearJobData();
		// Also drops explicit-job mode, so the next startPage or draw call starts an implicit job.
		userCallStartJob = false;
	}

	private static Bitmap getNewBitmap(int width, int height, Bitmap.Config config, int initalColor) {
		int bmpWidth = width;
		int bmpHeight = height;
		// The bitmap is filled with the given colour; callers pass TRANSPARENT so only the drawn
		// text covers the page.
		Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, config);

		Canvas tempCanvas = new Canvas(bmp);
		tempCanvas.drawColor(initalColor);
		return bmp;
	}

	private static float getItemWidth(float width, float height, int orientation) {
		float itemWidth;
		// For 90 and 270 degrees, the item's width runs along the page's vertical axis, so the two
		// values swap.
		switch (orientation) {
		case 90:
		case 270:
			itemWidth = height;
			break;
		default:
			itemWidth = width;
			break;
		}
		return itemWidth;
	}

	private static float getItemHeight(float width, float height, int orientation) {
		float itemHeight;
		switch (orientation) {
		case 90:
		case 270:
			itemHeight = width;
			break;
		default:
			itemHeight = height;
			break;
		}
		return itemHeight;
	}

	private void drawToCanvas(Bitmap bitmap, float left, float top, float areaWidth, float areaHeight, Paint paint) {
		// With a caption height of 0, no strip is reserved beside the bitmap.
		drawToCanvas(bitmap, left, top, 0, areaWidth, areaHeight, paint);
	}

	// 按当前方向和对齐方式绘制位图，返回可用于绘制文本的区域（x, y, 宽, 高）
	private float[] drawToCanvas(Bitmap bitmap, float left, float top, float textHeight, float areaWidth,
			float areaHeight, Paint paint) {
		float[] textDrawPoint = new float[4];
		// With no bitmap, nothing is drawn and the caller's area comes back unchanged.
		if (bitmap == null) {
			textDrawPoint[0] = left;
			textDrawPoint[1] = top;
			textDrawPoint[2] = areaWidth;
			textDrawPoint[3] = areaHeight;
		} else {
			// rec values are the target area (0 means none), and dstHeight is the thickness of the
			// caption strip. The strip is placed after the bitmap in reading order for the current
			// orientation.
			float x = left, y = top, dstWidth = 0, dstHeight = 0, recWidth = 0, recHeight = 0;
			if (areaWidth > 0) {
				recWidth = areaWidth;
			}
			if (areaHeight > 0) {
				recHeight = areaHeight;
			}
			if (textHeight > 0) {
				dstHeight = textHeight;
			}

			Bitmap drawBmp = null;
			// Example at 0 degrees: a 200×80 bitmap in a 300×100 area with a 20 px caption,
			// centred horizontally. x moves by 50 and y stays put, so the strip starts at y+80 and
			// is 300 wide and 20 tall.
			switch (orientation) {
			case 90:
				dstWidth = dstHeight;
				dstHeight = 0;
				drawBmp = adjustBitmapRotation(bitmap, 90);
				// At 90 and 270 degrees the item is turned, so vertical alignment drives x and
				// horizontal alignment drives y. At 90 the strip lies left of the bitmap; at 270
				// it lies to the right.
				x += getVerticalAlignmentYaxis(drawBmp.getWidth() + dstWidth, recWidth);
				y += getHorizontalAlignmentXaxis(drawBmp.getHeight() + dstHeight, recHeight);
				canvas.drawBitmap(drawBmp, x + dstWidth, y, paint);
				textDrawPoint[0] = x;
				textDrawPoint[1] = Math.min(y, top);
				textDrawPoint[2] = dstWidth;
				textDrawPoint[3] = Math.max(drawBmp.getHeight(), recHeight);
				break;
			case 270:
				dstWidth = dstHeight;
				dstHeight = 0;
				drawBmp = adjustBitmapRotation(bitmap, -90);
				x += getVerticalAlignmentYaxis(drawBmp.getWidth() + dstWidth, recWidth);
				y += getHorizontalAlignmentXaxis(drawBmp.getHeight() + dstHeight, recHeight);
				canvas.drawBitmap(drawBmp, x, y, paint);
				textDrawPoint[0] = drawBmp.getWidth() + x;
				textDrawPoint[1] = Math.min(y, top);
				textDrawPoint[2] = dstWidth;
				textDrawPoint[3] = Math.max(drawBmp.getHeight(), recHeight);
				break;
			case 180:
				drawBmp = adjustBitmapRotation(bitmap, 180);
				x += getHorizontalAlignmentXaxis(drawBmp.getWidth() + dstWidth, recWidth);
				y += getVerticalAlignmentYaxis(drawBmp.getHeight() + dstHeight, recHeight);
				// At 180 degrees the caption strip sits above the bitmap, so the bitmap is pushed
				// down by the strip height.
				canvas.drawBitmap(drawBmp, x, y + dstHeight, paint);
				textDrawPoint[0] = Math.min(x, left);
				textDrawPoint[1] = y;
				textDrawPoint[2] = Math.max(drawBmp.getWidth(), recWidth);
				textDrawPoint[3] = dstHeight;
				break;
			case 0:
			default:
				drawBmp = adjustBitmapRotation(bitmap, 0);
				x += getHorizontalAlignmentXaxis(drawBmp.getWidth() + dstWidth, recWidth);
				y += getVerticalAlignmentYaxis(drawBmp.getHeight() + dstHeight, recHeight);
				canvas.drawBitmap(drawBmp, x, y, paint);
				textDrawPoint[0] = Math.min(x, left);
				textDrawPoint[1] = drawBmp.getHeight() + y;
				textDrawPoint[2] = Math.max(drawBmp.getWidth(), recWidth);
				textDrawPoint[3] = dstHeight;
				break;
			}

		}
		return textDrawPoint;
	}

	// 根据初始打印方向旋转各页位图
	private void rotateBmpList() {

		if (bmpList != null) {
			// Orientation 0 returns with no rotation. 90 and 270 degree rotations swap each page's
			// width and height.
			int degree = 0;
			switch (initOrientation) {
			case 90:
			case 1:
				degree = 90;
				break;

			case 180:
			case 2:
				degree = 180;
				break;

			case 270:
			case 3:
				degree = -90;
				break;
			default:
				return;
			}

			for (int i = 0; i < bmpList.size(); i++) {
				if (bmpList.get(i) != null) {
					Matrix matrix = new Matrix();
					matrix.setRotate(degree, (float) bmpList.get(i).getWidth() / 2,
							(float) bmpList.get(i).getHeight() / 2);
					try {
						Bitmap temp = Bitmap.createBitmap(bmpList.get(i), 0, 0, bmpList.get(i).getWidth(),
								bmpList.get(i).getHeight(), matrix, true);
						bmpList.set(i, temp);
					} catch (OutOfMemoryError ex) {
						continue;
					}
				}
			}
		}
	}

	private int startPageCheck() {
		int ret = 0;
		// A page is opened only when none is open, so consecutive draw calls share one page until
		// endPage.
		if (!(bmpList != null && bmpList.size() > 0 && pageHasStarted)) {
			ret = startPage();
		}
		return ret;
	}

	private int drawTextToCanvas(String text, int x, int y, int areaWidth, int areaHeight, int fontHeight) {
		int ret = startPageCheck();
		if (ret != 0) {
			return ret;
		}

		// Same layout as drawRichText, but each line is drawn whole with the shared paint, whose
		// style drawText has already set.
		if (text == null || areaWidth < 0 || areaHeight < 0 || fontHeight < 0) {
			ret = 1;
		} else if (text.trim() == null || text.trim().equalsIgnoreCase("")) {
			ret = 0;
		} else {
			if (fontHeight <= 0) {
				if (areaHeight <= 0) {
					return 1;
				} else {
					fontHeight = areaHeight;
				}
			}
			float f_width = unitChange_OutDataIn(areaWidth);
			float f_height = unitChange_OutDataIn(areaHeight);
			float f_fontHeight = unitChange_OutDataIn(fontHeight);
			if (f_width < 0 || f_height < 0 || f_fontHeight < 0) {
				ret = 1;
			} else {
				if (f_fontHeight <= 0) {
					if (f_height <= 0) {
						return 1;
					} else {
						f_fontHeight = f_height;
					}
				}
				float itemWidth = getItemWidth(f_width, f_height, orientation);
				float itemHeight = getItemHeight(f_width, f_height, orientation);
				if (itemWidth < 0 || itemHeight < 0) {
					ret = 1;
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(f_fontHeight);

					// A zero item width means no wrapping: only newlines break lines.
					List<String> list = getStringList(text, f_fontHeight,
							(itemWidth <= 0 ? Float.MAX_VALUE : itemWidth), paint);
					if (list == null || list.size() <= 0) {
						ret = 2;
					} else {

						float maxWidth = 0;
						for (String tempStr : list) {
							float len = getLineTextWidth(tempStr, paint);
							if (len > maxWidth) {
								maxWidth = len;
							}
						}

						if (itemWidth > 0) {
							if (maxWidth > itemWidth) {
								maxWidth = itemWidth;
							}
						}

						float boxHeight = f_fontHeight * list.size() + TEXTLINEDISTANCE * (list.size() - 1);
						boxHeight += 0.1f;
						if (itemHeight > 0) {
							if (boxHeight > itemHeight) {
								boxHeight = itemHeight;
							}
						}

						Bitmap textBitmap = null;
						textBitmap = getNewBitmap(Math.round((float) Math.ceil(maxWidth)),
								Math.round((float) Math.ceil(boxHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
						Canvas tempCanvas = new Canvas(textBitmap);
						float x_textBitmap = 0;
						float y_textBitamp = 0;

						int maxRow = 0;
						if (boxHeight % f_fontHeight > f_fontHeight) {
							maxRow = (int) (boxHeight / (f_fontHeight + TEXTLINEDISTANCE) + 1);
						} else {
							maxRow = (int) (boxHeight / (f_fontHeight + TEXTLINEDISTANCE));
						}
						if (maxRow < 1) {
							maxRow = 1;
						}
						if (maxRow > list.size()) {
							maxRow = list.size();
						}

						float x_adjust = 0;
						for (int j = 0; j < maxRow; j++) {
							x_adjust = 0;

							float lastTextWidth = getLineTextWidth(list.get(j), paint);
							switch (horizontalAlignment) {
							case 1:
								x_adjust = (maxWidth - lastTextWidth) / 2;
								break;
							case 2:
								x_adjust = maxWidth - lastTextWidth;
								break;
							default:
								break;
							}
							if (x_adjust < 0) {
								x_adjust = 0;
							}

							// Each row's baseline is one font ascent below the row's top, with
							// rows stacked one font height apart.
							tempCanvas.drawText(list.get(j), x_textBitmap + x_adjust,
									y_textBitamp - paint.getFontMetrics().ascent + (f_fontHeight + TEXTLINEDISTANCE) * j,
									paint);

						}
						drawToCanvas(textBitmap, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width, f_height,
								paint);
						// The shared paint goes back to STROKE for the shape methods.
						paint.setStyle(Paint.Style.STROKE);
					}
				}
			}
		}
		return ret;
	}

	private static float getLineTextWidth(String text, Paint paint) {
		float len = 0;
		if (text == null) {
			return len;
		}
		float[] widths = { 0 };
		// Sums per-character advance widths. For italic text the last non-space character is
		// measured by its glyph bounds plus 1 instead, because the slant can reach past its
		// advance.
		for (int i = 0; i < text.length(); i++) {
			char buffer = text.charAt(i);
			// 斜体的最后一个字符按实际边界计算宽度
			if (i >= text.length() - 1 && paint.getTextSkewX() < 0 && buffer != ' ') {
				Rect bounds = new Rect();
				paint.getTextBounds("" + buffer, 0, 1, bounds);
				len += ((float) bounds.width() + 1);
			} else {
				widths[0] = 0;
				paint.getTextWidths(("" + buffer), widths);
				len += widths[0];
			}
		}
		return len;
	}

	private static float getLineTextWidthWithChangeFontStyle(String text, Paint paint) {
		// Mirrors the drawing loop in drawRichText: escape pairs take no width and change the
		// style of the paint passed in. Callers therefore pass a throwaway copy.
		float len = 0;
		if (text == null) {
			return len;
		}
		boolean lastIsFirstBackslash = false;
		char lastChar = ' ';
		float lastWidth = 0;
		float lastTextSkewX = 0;
		Paint lastPaint = new Paint(paint);
		for (int i = 0; i < text.length(); i++) {
			char buffer = text.charAt(i);
			if (buffer == '\\' && !lastIsFirstBackslash) {
				lastIsFirstBackslash = true;
				continue;
			}
			if (lastIsFirstBackslash) {
				lastIsFirstBackslash = false;
				if (isFontStyleChar(buffer)) {
					// When \r ends italic, the last slanted glyph's advance is replaced by its
					// actual bounds, matching the correction made while drawing.
					if (lastTextSkewX < 0 && lastChar != ' ' && (buffer == 'r' || buffer == 'R')) {
						Rect bounds = new Rect();
						lastPaint.getTextBounds("" + lastChar, 0, 1, bounds);
						len -= lastWidth;
						len += ((float) bounds.width());
						lastChar = ' ';
					}
					changePaintFontStyle(buffer, paint);
					continue;
				}
			}
			float[] widths = { 0 };
			widths[0] = 0;
			paint.getTextWidths(("" + buffer), widths);
			lastWidth = widths[0];
			len += lastWidth;
			lastChar = buffer;
			lastTextSkewX = paint.getTextSkewX();
			lastPaint = new Paint(paint);
		}
		// A line that ends still in italic gets the same correction for its final character, plus
		// one pixel.
		if (lastTextSkewX < 0 && lastChar != ' ') {
			Rect bounds = new Rect();
			paint.getTextBounds("" + lastChar, 0, 1, bounds);
			len -= lastWidth;
			len += ((float) (bounds.width() + 1));
		}
		return len;
	}

	private static void setPaintFontStyle(int fontStyle, Paint paint) {
		// Each case sets all four attributes, so the paint's previous style is fully replaced; any
		// unknown code gives plain text.
		switch (fontStyle) {
		case 0:
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(false);
			break;
		case 1:
			paint.setFakeBoldText(true);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(false);
			break;
		case 2:
			paint.setFakeBoldText(false);
			paint.setTextSkewX(-0.6f);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(false);
			break;
		case 3:
			paint.setFakeBoldText(true);
			paint.setTextSkewX(-0.6f);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(false);
			break;
		case 4:
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(true);
			break;
		case 8:
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(true);
			paint.setUnderlineText(false);
			break;
			default:
				paint.setFakeBoldText(false);
				paint.setTextSkewX(0);
				paint.setStrikeThruText(false);
				paint.setUnderlineText(false);
				break;
		}
	}

	private static void changePaintFontStyle(char styleAlias, Paint paint) {
		// Only r and R clear the style; the other letters add one attribute to whatever is already
		// set. Letters not listed leave the paint unchanged.
		switch (styleAlias) {
		case 'r':
		case 'R':
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(false);
			paint.setUnderlineText(false);
			break;
		case 'b':
		case 'B':
			paint.setFakeBoldText(true);
			break;
		case 'i':
		case 'I':
			paint.setTextSkewX(-0.6f);
			break;
		case 's':
		case 'S':
			paint.setStrikeThruText(true);
			break;
		case 'u':
		case 'U':
			paint.setUnderlineText(true);
			break;
		default:
			break;
		}
	}

	private static List<String> getStringList(String content, float fontHeight, float areaWidth, Paint paint) {
		if (content == null) {
			return null;
		}
		// Splits on newlines and wraps before any character that would push the line past
		// areaWidth. "a\n\nb" gives "a", "", "b", so blank lines are kept, but a trailing newline
		// adds no empty line. A character wider than the area still gets a line of its own.
		List<String> list = new ArrayList<>();
		String str = "";
		float len = 0;
		boolean lastIsEnter = true;

		for (int i = 0; i < content.length(); i++) {
			char buffer = content.charAt(i);
			if (buffer == '\n') {

				if ((str != null && !str.equalsIgnoreCase("")) || lastIsEnter) {
					list.add(str);
				}
				lastIsEnter = true;
				str = "";
				len = 0;
				continue;
			}
			lastIsEnter = false;
			float[] widths = { 0 };
			widths[0] = 0;
			paint.getTextWidths(("" + buffer), widths);

			if (widths[0] + len > areaWidth) {

				if (str != null && !str.equalsIgnoreCase("")) {
					list.add(str);
				}
				str = "";
				len = 0;
			}
			str += buffer;
			len += widths[0];
		}
		if (str != null && !str.equalsIgnoreCase("")) {
			list.add(str);
		}
		return list;
	}

	private static boolean isFontStyleChar(char c) {
		// These are the same letters changePaintFontStyle reacts to, so anything it would ignore
		// is drawn as text.
		return c == 'r' || c == 'R' || c == 'b' || c == 'B' || c == 'i' || c == 'I' || c == 's' || c == 'S' || c == 'u'
				|| c == 'U';
	}

	private static List<String> getStringListWithChangeFontStyle(String content, float fontHeight, float areaWidth,
			Paint paint) {
		if (content == null) {
			return null;
		}
		// Escapes stay in the returned lines so drawRichText can apply them again while drawing.
		Paint tempPaint = new Paint(paint);

		List<String> list = new ArrayList<>();
		String str = "";
		float len = 0;
		boolean lastIsEnter = true;
		boolean lastIsFirstBackslash = false;
		for (int i = 0; i < content.length(); i++) {
			char buffer = content.charAt(i);
			if (buffer == '\n') {

				if ((str != null && !str.equalsIgnoreCase("")) || lastIsEnter) {
					list.add(str);
				}
				lastIsEnter = true;
				str = "";
				len = 0;
				continue;
			}
			lastIsEnter = false;
			// A backslash and the style letter after it skip the width check, so a style pair
			// never starts a new line. A backslash before an ordinary character may be left at the
			// end of the previous line.
			if (buffer == '\\' && !lastIsFirstBackslash) {
				str += buffer;
				lastIsFirstBackslash = true;
				continue;
			}
			if (lastIsFirstBackslash) {
				lastIsFirstBackslash = false;
				if (isFontStyleChar(buffer)) {
					str += buffer;
					// When \r ends italic, the slant overhang is added to the line width: with 24
					// px text that is 24 × 0.6 = 14.4 px, so wrapping leaves room for it.
					if (tempPaint.getTextSkewX() < 0 && (buffer == 'r' || buffer == 'R')) {
						len += (tempPaint.getTextSize() * Math.abs((tempPaint.getTextSkewX())));
					}
					changePaintFontStyle(buffer, tempPaint);
					continue;
				}
			}
			float[] widths = { 0 };
			widths[0] = 0;
			tempPaint.getTextWidths(("" + buffer), widths);

			if (widths[0] + len > areaWidth) {

				if (str != null && !str.equalsIgnoreCase("")) {
					list.add(str);
				}
				str = "";
				len = 0;
			}
			str += buffer;
			len += widths[0];
		}
		if (str != null && !str.equalsIgnoreCase("")) {
			list.add(str);
		}
		return list;
	}

	private int draw2DCode(String content, int x, int y, int itemWidth, int itemHeight, int codeType) {
		int ret = startPageCheck();
		if (ret != 0) {
			return ret;
		}

		// If only one side is 0 the symbol becomes square using the other side; both 0 return 1.
		// Unlike the 1D barcode, the content is not trimmed, and only an empty string becomes a
		// single space.
		if (content == null || itemWidth < 0 || itemHeight < 0 || (itemWidth == 0 && itemHeight == 0)) {
			ret = 1;
		} else {
			if (itemWidth <= 0 || itemHeight <= 0) {
				itemWidth = Math.max(itemWidth, itemHeight);
				itemHeight = itemWidth;
			}
			String str = content;
			if (str.length() <= 0 || str.equalsIgnoreCase("")) {
				str = " ";
			}

			float f_width = unitChange_OutDataIn(itemWidth);
			float f_height = unitChange_OutDataIn(itemHeight);
			if (f_width < 0 || f_height < 0 || (f_width == 0 && f_height == 0)) {
				ret = 1;
			} else {
				float width = getItemWidth(f_width, f_height, orientation);
				float height = getItemHeight(f_width, f_height, orientation);
				if (width <= 0 && height <= 0) {
					ret = 1;
				} else {
					// The same square fallback is repeated after the orientation swap.
					if (width <= 0 || height <= 0) {
						width = Math.max(width, height);
						height = width;
					}
					EncodeHelper helper = new EncodeHelper(str);
					helper.setBarcodeFormat(codeType);
					helper.setBackgroundColor(true);
					Bitmap qrCodeBmp = helper.encodeAsBitmap(Math.round((float) Math.ceil(width)),
							Math.round((float) Math.ceil(height)));
					// A null bitmap means EncodeHelper could not encode the content at this size,
					// reported as 2.
					if (qrCodeBmp == null) {
						ret = 2;
					} else {
						drawToCanvas(qrCodeBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), f_width, f_height,
								paint);
					}
				}
			}
		}
		return ret;
	}

	private float getVerticalAlignmentYaxis(float codeWidth, float parentHeight) {

		float y = 0;
		// Returns the offset from the area's start: 1 centres; 0 and 2 depend on orientation
		// because turned items are flipped. Example: area 100, item 60 gives 20 for centre, and 40
		// for 0 at 90 or 180 degrees or 2 at 0 or 270 degrees; any other combination gives 0.
		switch (verticalAlignment) {
		case 1:
			y = ((parentHeight - codeWidth) / 2);
			break;
		case 2:
			switch (orientation) {
			case 0:
			case 270:
				y = (parentHeight - codeWidth);
				break;
			default:
				break;
			}
			break;
		default:
			switch (orientation) {
			case 90:
			case 180:
				y = (parentHeight - codeWidth);
				break;
			default:
				break;
			}
			break;
		}
		return y;
	}

	private float getHorizontalAlignmentXaxis(float codeWidth, float parentWidth) {

		float x = 0;
		// Same scheme as the vertical offset: 1 centres; 2 pushes to the far edge at 0 and 90
		// degrees; 0 does so at 180 and 270 degrees.
		switch (horizontalAlignment) {
		case 1:
			x = (parentWidth - codeWidth) / 2;
			break;
		case 2:
			switch (orientation) {
			case 0:
			case 90:
				x = (parentWidth - codeWidth);
				break;
			default:
				break;
			}
			break;
		default:
			switch (orientation) {
			case 180:
			case 270:
				x = (parentWidth - codeWidth);
				break;
			default:
				break;
			}
			break;
		}
		return x;
	}

	private int getOffsetForRectLeftTopByPenAlignment(int lineWidth) {
		int offsetLT = 0;
		switch (penAlignment) {
		case 0:
			break;
		default:
			// With line width 5 this gives 2, since integer division rounds down.
			offsetLT = lineWidth / 2;
			break;
		}
		return offsetLT;
	}

	private int getOffsetForRectRightBottomByPenAlignment(int lineWidth) {
		int offsetRB = 0;
		switch (penAlignment) {
		case 0:
			offsetRB = -lineWidth;
			break;
		default:
			// With line width 5, -5 / 2 is -2 in Java, so the two offsets stay symmetric.
			offsetRB = -lineWidth / 2;
			break;
		}
		return offsetRB;
	}

	private int drawLineToCanvas(float x1, float y1, float x2, float y2, float lineWidth) {
		int ret = 0;
		if (lineWidth < 0) {
			ret = 1;
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);

			// Mode 0 draws the stroke centred on the given points. Other modes shift it sideways
			// by half the width, except vertical lines, which are drawn unshifted.
			if (penAlignment == 0) {
				canvas.drawLine(x1, y1, x2, y2, paint);
			} else {

				if (x1 == x2) {
					canvas.drawLine(x1, y1, x2, y2, paint);
				} else {
					double k = getSlope(x1, y1, x2, y2);
					float[] newPoint = { x1, y1, x2, y2 };
					getLineNewPoint(k, newPoint, lineWidth);

					canvas.drawLine(newPoint[0], newPoint[1], newPoint[2], newPoint[3], paint);
				}
			}
		}
		return ret;
	}

	// 将线段沿垂直方向平移半个线宽
	private void getLineNewPoint(double k, float[] newPoint, float lineWidth) {
		double yMoveTo = 0, xMoveTo = 0;
		// Example with slope 1 and line width 4: the move is 2, split as 2/√2 ≈ 1.414 on each
		// axis. Both ends go 1.414 left and 1.414 down; a horizontal line simply moves 2 down.
		float moveDistance = lineWidth / 2f;
		if (k > 0) {
			yMoveTo = (1 / Math.sqrt(1 + Math.pow(k, 2))) * moveDistance;
			xMoveTo = (k * yMoveTo);
			newPoint[0] = (float) (newPoint[0] - xMoveTo);
			newPoint[1] = (float) (newPoint[1] + yMoveTo);
			newPoint[2] = (float) (newPoint[2] - xMoveTo);
			newPoint[3] = (float) (newPoint[3] + yMoveTo);
		} else if (k < 0) {
			yMoveTo = (1 / Math.sqrt(1 + Math.pow(k, 2))) * moveDistance;
			xMoveTo = (Math.abs(k) * yMoveTo);
			newPoint[0] = (float) (newPoint[0] + xMoveTo);
			newPoint[1] = (float) (newPoint[1] + yMoveTo);
			newPoint[2] = (float) (newPoint[2] + xMoveTo);
			newPoint[3] = (float) (newPoint[3] + yMoveTo);
		} else {
			yMoveTo = moveDistance;
			newPoint[1] += yMoveTo;
			newPoint[3] += yMoveTo;
		}
	}

	private List<Float> getDashLineList(int[] lens, int lenCount, double lineLen) {
		// Builds the dash and gap lengths in pixels, cycling through the pattern. A pattern of 5
		// and 3 on a 20 px line gives 5, 3, 5, 3, 5 (21 px), and the last dash is then trimmed to
		// 4. A negative entry or an all-zero pattern returns null.
		if (lens == null || lens.length <= 0 || lenCount <= 0 || lineLen <= 0) {
			return null;
		}
		boolean notZero = false;
		for (int temp : lens) {
			if (temp < 0) {
				return null;
			} else if (temp > 0) {
				notZero = true;
			}
		}
		if (!notZero) {
			return null;
		}
		List<Float> list = new ArrayList<>();
		int index = 0;
		double curLineLen = 0;

		// A count larger than the array is limited to the array's length.
		if (lens.length < lenCount) {
			lenCount = lens.length;
		}
		while (curLineLen < lineLen && index < lenCount) {
			float len = unitChange_OutDataIn(lens[index++]);
			if (len < 0) {
				return null;
			}
			curLineLen += len;
			list.add(len);
			if (index >= lenCount) {
				index = 0;
			}
		}
		// 截短最后一段，使总长度等于线长
		if (curLineLen > lineLen && list.size() > 0) {
			int last = list.size() - 1;
			float lastLen = list.get(last);
			lastLen -= (curLineLen - lineLen);
			if (lastLen < 0) {
				lastLen = 0;
			}
			list.set(last, lastLen);
		}

		return list;
	}

	private void getDashLineNextPoint(float[] lineEnd, double len, double k, float lineWidth) {
		double xStart = lineEnd[0], yStart = lineEnd[1];
		double xEnd = 0, yEnd = 0;
		// The slope comes from getSlope, which gives infinity for vertical lines: negative
		// infinity when the start is above the end, so y grows, and positive infinity otherwise.
		// Otherwise x always grows, and y follows the slope's sign.
		if (k == Double.NEGATIVE_INFINITY) {
			xEnd = xStart;
			yEnd = yStart + len;
		} else if (k == Double.POSITIVE_INFINITY) {
			xEnd = xStart;
			yEnd = yStart - len;
		} else if (k >= 0) {
			xEnd = xStart + (Math.sqrt((1 / (1 + Math.pow(k, 2)))) * len);
			yEnd = yStart + (Math.sqrt(Math.pow(k, 2) / (1 + Math.pow(k, 2))) * len);
		} else if (k < 0) {
			xEnd = xStart + (Math.sqrt((1 / (1 + Math.pow(k, 2)))) * len);
			yEnd = yStart - (Math.sqrt(Math.pow(k, 2) / (1 + Math.pow(k, 2))) * len);
		}
		lineEnd[2] = (float) xEnd;
		lineEnd[3] = (float) yEnd;
	}

	private double getSlope(double x1, float y1, double x2, double y2) {
		// Dividing doubles by a zero x difference gives an infinite slope rather than an
		// exception, which getDashLineNextPoint relies on.
		return (y1 - y2) / (x1 - x2);
	}

	@SuppressLint("SdCardPath")
	private void saveBitmap() {
		File file = new File("/sdcard/alipay/", "label.png");
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bmpList.getFirst().compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 图片二值化
	private static Bitmap toBlackWhiteBmp(Bitmap bmpOriginal, int thresHold) {
		// Luminance uses weights 0.3, 0.59 and 0.11, and alpha is ignored. Pure red gives 76, so
		// it turns black at threshold 192. Pixels are rewritten in place, which requires a mutable
		// bitmap, and an empty bitmap gives null.
		if (bmpOriginal != null && bmpOriginal.getHeight() > 0 && bmpOriginal.getWidth() > 0) {
			int width, height;
			height = bmpOriginal.getHeight();
			width = bmpOriginal.getWidth();
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int pix = bmpOriginal.getPixel(j, i);
					int grey = (int) (Color.red(pix) * (double) 0.3 + Color.green(pix) * (double) 0.59
							+ Color.blue(pix) * (double) 0.11);
					if (grey >= thresHold) {
						bmpOriginal.setPixel(j, i, Color.WHITE);
					} else {
						bmpOriginal.setPixel(j, i, Color.BLACK);
					}
				}
			}
		} else {
			bmpOriginal = null;
		}
		return bmpOriginal;
	}

	// 像素值和真实尺寸值转化
	private float unitChange_OutDataIn(int indata) {
		float outData;
		// Hundredths of a millimetre to pixels: 1000 at 203 DPI is 10 mm × 7.992 ≈ 79.92 px.
		if (scaleUnit == 1) {
			outData = indata / 100.0f * pixelsPerMM;
		} else {
			outData = indata;
		}
		return outData;
	}

	private int unitChange_IndataOut(float outData) {
		int indata;
		if (scaleUnit == 1) {
			// The inverse rounds up: 80 px becomes 80 / 7.992 × 100 ≈ 1000.99, and then 1001.
			indata = Math.round((float) Math.ceil((outData / pixelsPerMM) * 100.0f));
		} else {
			indata = Math.round((float) Math.ceil(outData));
		}
		return indata;
	}

	// 图片旋转90 180 270度
	private static Bitmap adjustBitmapRotation(Bitmap bm, int orientationDegree) {

		Bitmap bm1 = null;
		Bitmap bm2 = null;
		if (bm == null) {
			return null;
		}

		// A new ARGB_8888 bitmap is returned even for 0 degrees, so the canvas never draws the
		// source object itself. If memory runs out during rotation, null is returned.
		if (orientationDegree != 0) {
			Matrix m = new Matrix();

			m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
			try {
				bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			} catch (OutOfMemoryError ex) {
				return null;
			}
			bm2 = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			Canvas canvas = new Canvas(bm2);
			canvas.drawBitmap(bm1, 0, 0, paint);
		} else {
			bm2 = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			Canvas canvas = new Canvas(bm2);
			canvas.drawBitmap(bm, 0, 0, paint);
		}
		return bm2;
	}

	/**
	 * Format codes passed to EncodeHelper.setBarcodeFormat through draw2DCode.
	 */
	public interface BarcodeType2D {
		int DATA_MATRIX = 42;
		int PDF_417 = 43;
		int QR_CODE = 41;
	}
}
