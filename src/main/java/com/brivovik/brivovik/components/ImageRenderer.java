/*
 * Draws scatter chart points from the MPAndroidChart library as drawable icons instead of plain
 * shapes. The chart calls renderShape for each point, and the data set's color is matched against
 * each ActionType's color mapping value to choose the drawable. The decoded bitmap is then
 * centered on the point.
 */
package com.brivovik.brivovik.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.history.HistoryInfo;
import com.brivovik.brivovik.history.graph.ActionType;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class ImageRenderer implements IShapeRenderer {

  private List<HistoryInfo> historyInfoList;
  private Context context;

  public ImageRenderer(Context context){
    this.context = context;
  }

  /**
   * Colors are compared in a fixed order, so if two action types map to the same color, the first
   * one in the chain wins.
   */
  @Override
  public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler,
                            float posX, float posY, Paint renderPaint) {
    int color = dataSet.getColor();
    int resourceId = 0;
    if(ActionType.DRINK_WATER.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_water;
    }
    else if(ActionType.DRINK_TEA.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_tea;
    }
    else if(ActionType.DRINK_JUICE.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_juice;
    }
    else if(ActionType.DRINK_ION.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_ion;
    }
    else if(ActionType.DRINK_CAFFEINE.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_caffeine;
    }
    else if(ActionType.MAKEUP_LOTION.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_makeup_lotion;
    }
    else if(ActionType.MAKEUP_SKIN.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_makeup_skin;
    }
    else if(ActionType.MAKEUP_MASK.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_makeup_mask;
    }
    else if(ActionType.MAKEUP_OTHERS.getColorMappingValue() == color) {
      resourceId = R.drawable.ic_graph_makeup_others;
    }
    else {
      resourceId = R.drawable.ic_graph_water;
    }

    // A new bitmap is decoded from resources on every render call.
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

    int bottomHeight = bitmap.getHeight();
    int bottomWidth = bitmap.getWidth();

    // Integer halves: a 24-pixel-wide icon gives 12, so a point at posX 100 puts the bitmap's left
    // edge at 88.
    int bottomHeightCenter = bottomHeight / 2;
    int bottomWidthCenter = bottomWidth / 2;
    float bottomX = posX-bottomWidthCenter;
    float bottomY = posY-bottomHeightCenter;

    // 비트맵의 중앙이 주어진 좌표에 오도록 그린다.
    c.drawBitmap(bitmap
        , bottomX
        , bottomY
        , null );
  }
}
