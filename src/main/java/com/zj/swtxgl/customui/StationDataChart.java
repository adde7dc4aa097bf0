/*
 * Draws a day of station readings as a line chart or a bar chart, with minute of day on the x axis
 * and value on the y axis. setData or setDataAll filters the incoming nodes into mArray and
 * computes a padded value range in fDataMin and fDataMax. onDraw later reads that shared state,
 * scales each node into canvas pixels and picks the chart style from iType. The setters do not
 * invalidate the view, so a new series shows only on the next draw.
 */
package com.zj.swtxgl.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zj.swtxgl.struct.StationDataNode;

import java.util.ArrayList;

public class StationDataChart extends View {

    private Context mContext;

    /**
     * Filtered nodes, rebuilt by each setData or setDataAll call; while it is still null, onDraw
     * draws no series.
     */
    ArrayList<StationDataNode> mArray;
    Paint paint;

    /**
     * Value range used for vertical scaling; both bounds stay 0 when no node survives filtering.
     */
    double fDataMin = 0.0;
    double fDataMax = 0.0;
    /**
     * Chart style read by onDraw: 0 draws a line chart, 1 a bar chart, and any other value draws
     * nothing.
     */
    public int iType = 0;
    //create control size
    public int ControlLayoutWidth = 0;
    /**
     * Both sizes are overwritten with the canvas size at the start of every onDraw.
     */
    public int ControlLayoutHeight = 0;

    public StationDataChart(Context context) {
        super(context);
        mContext = context;
        paint = new Paint();
    }

    public StationDataChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
    }

    /**
     * Keeps only readings on the hour whose value has no leading @, tracking min and max as it
     * goes; a value that does not parse as a double throws NumberFormatException out of this
     * method.
     */
    public void setData(ArrayList<StationDataNode> array) {
        fDataMin = 0.0;
        fDataMax = 0.0;

        mArray = new ArrayList<StationDataNode>();
        int icount = array.size();
        for (int i = 0; i < icount; i++) {
            //filter out data
            if (array.get(i).dataValue.startsWith("@"))
                continue;
            // Example: minute 720 (12:00) is kept, while minute 750 (12:30) is skipped.
            if (array.get(i).mTime2Minutes % 60 != 0)
                continue;
            //预处理各项的最有小值/最大
            if (mArray.isEmpty()) {
                fDataMin = Double.parseDouble(array.get(i).dataValue);
                fDataMax = fDataMin;
            } else {
                //记录  最大、小值
                double fData = Double.parseDouble(array.get(i).dataValue);
                if (fData > fDataMax)
                    fDataMax = fData;
                if (fData < fDataMin)
                    fDataMin = fData;
            }

            mArray.add(array.get(i));
        }//end for
        //刻度范围容错调整
        fDataMax += Math.abs(fDataMax) * 0.05;
        // Both bounds are pushed out by 5% of their own magnitude so extreme points do not sit on
        // the edges: max 10 and min 2 become 10.5 and 1.9, and a min of -4 becomes -4.2.
        fDataMin -= Math.abs(fDataMin) * 0.05;

    }

    /**
     * Same filtering and range padding as setData, except that readings at every minute are kept,
     * not only those on the hour.
     */
    public void setDataAll(ArrayList<StationDataNode> array) {
        fDataMin = 0.0;
        fDataMax = 0.0;

        mArray = new ArrayList<StationDataNode>();
        int icount = array.size();
        for (int i = 0; i < icount; i++) {
            //filter out data
            if (array.get(i).dataValue.startsWith("@"))
                continue;

            //预处理各项的最有小值/最大
            if (mArray.isEmpty()) {
                fDataMin = Double.parseDouble(array.get(i).dataValue);
                fDataMax = fDataMin;
            } else {
                //记录  最大、小值
                double fData = Double.parseDouble(array.get(i).dataValue);
                if (fData > fDataMax)
                    fDataMax = fData;
                if (fData < fDataMin)
                    fDataMin = fData;
            }

            mArray.add(array.get(i));
        }//end for
        //刻度范围容错调整
        fDataMax += Math.abs(fDataMax) * 0.05;
        fDataMin -= Math.abs(fDataMin) * 0.05;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        ControlLayoutWidth = canvasWidth;
        ControlLayoutHeight = canvasHeight;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);

        // The x axis spans 1470 minutes, a full day plus 30, so minute 1440 falls short of the
        // right edge. x is minute * width / 1470 in integer math with the multiplication first:
        // 720 minutes on a 1080 px canvas gives 777600 / 1470 = 528.
        int totalminutes = 24 * 60 + 30;
        if (mArray != null) {
            if (iType == 0)  //画线状图
            {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(3);

                int icount = mArray.size();
                if (icount > 0) {
                    int iRx = mArray.get(0).mTime2Minutes;
                    int fXStart = iRx * canvasWidth / totalminutes;
                    double dtempValue = Double.parseDouble(mArray.get(0).dataValue);
                    // y is the value's share of the range times the height, later subtracted from
                    // canvasHeight so that larger values sit higher: value 10 with range 0 to 20
                    // on a 400 px canvas gives 200, drawn 200 px from the top.
                    int fYStart = (int) ((dtempValue - fDataMin) * canvasHeight / (fDataMax - fDataMin));

                    // Joins each point to the previous one, carrying the end point forward as the
                    // next start.
                    for (int i = 1; i < icount; i++) {
                        int iRx1 = mArray.get(i).mTime2Minutes;
                        int fXStart1 = iRx1 * canvasWidth / totalminutes;

                        dtempValue = Double.parseDouble(mArray.get(i).dataValue);
                        int fYStart1 = (int) ((dtempValue - fDataMin) * canvasHeight / (fDataMax - fDataMin));

                        //画线
                        canvas.drawLine(fXStart, canvasHeight - fYStart, fXStart1, canvasHeight - fYStart1, paint);

                        //记录画图数据
                        fXStart = fXStart1;
                        fYStart = fYStart1;
                    }

                    //画竖线
                    paint.setStrokeWidth(1);
                    // The paint keeps the white colour from the line pass; only the stroke width
                    // drops back to 1.
                    int fX;
                    int iYHCount = -1;
                    for (int i = 0; i < icount; i++)
                    {
                        int iRx1 = mArray.get(i).mTime2Minutes;
                        // Readings are bucketed into 5-minute slots, and a reading is skipped only
                        // when its slot equals the slot of the last line drawn: minutes 60 and 62
                        // share slot 12, so 62 gets no line.
                        int iYHN = iRx1 / 5;

                        //每5分钟只画一条竖线
                        if( iYHN == iYHCount )
                            continue;
                        iYHCount = iYHN;

                        //画竖线
                        fX = iRx1 * canvasWidth / totalminutes;

                        dtempValue = Double.parseDouble(mArray.get(i).dataValue);
                        int fYStart1 = (int) ((dtempValue - fDataMin) * canvasHeight / (fDataMax - fDataMin));

                        // Each vertical line runs from the data point down to the bottom edge.
                        canvas.drawLine(fX, canvasHeight - fYStart1, fX, canvasHeight, paint);

                    }//end for

                }


            } else if (iType == 1)  //画柱状图
            {
                paint.setARGB(0xFF, 0x59, 0xAF, 0xF2);
                paint.setStyle(Paint.Style.FILL);

                int icount = mArray.size();
                if (icount > 0) {
                    // Bar width is (width / 250 in integer math) / 0.14: a 1080 px canvas gives 4
                    // / 0.14, about 28.6 px, and any canvas narrower than 250 px gives a width of
                    // 0.
                    int fStepMargin = ControlLayoutWidth / 250;
                    for (int i = 0; i < icount; i++) {
                        int fYpos = 0;
                        double dtempValue = Double.parseDouble(mArray.get(i).dataValue);
                        fYpos = (int) ((dtempValue - fDataMin) * canvasHeight / (fDataMax - fDataMin));
                        // A bar at the minimum value would have zero height, so it is raised to 3
                        // px to stay visible.
                        if (fYpos == 0)
                            fYpos = 3;

                        int iRx = mArray.get(i).mTime2Minutes;
                        int fXpos = iRx * canvasWidth / totalminutes;

                        //create rect
                        RectF oval = new RectF(fXpos, canvasHeight - fYpos, (float) (fXpos + fStepMargin / 0.14), canvasHeight);
                        canvas.drawRect(oval, paint);
                    }//end for

                }
            }
        }
    }

}
