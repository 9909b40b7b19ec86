/*
 * Lays out a 200-pixel square PieChart with a 75 and a 25 slice, draws it onto a Canvas that
 * records opaque arcs, and checks each arc's start, sweep and radius.
 */
package io.seldatra.android.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.chart.PieSlice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {
    @Test
    public void slicesSweepTheirShareFromTheStartAngle() {
        PieChart chart = new PieChart(RuntimeEnvironment.getApplication());
        chart.layout(0, 0, 200, 200);
        chart.setWidthScaleRadius(0.9);
        chart.setRadiusScaleTransparent(0.78);
        chart.setRadiusScaleInside(0.72);
        chart.setStartAngle(270);
        List<PieSlice> slices = new ArrayList<>();
        for (float value : new float[]{75, 25}) {
            PieSlice slice = new PieSlice();
            slice.setValue(value);
            slice.setColor(value > 50 ? 0xFF2E7D32 : 0xFFC62828);
            slices.add(slice);
        }
        chart.setPieData(slices);

        List<String> arcs = new ArrayList<>();
        chart.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                // Only arcs drawn with a fully opaque paint are recorded, so translucent arcs are
                // skipped.
                if (paint.getAlpha() == 255) {
                    // Half the oval plus half the stroke width gives the stroke's outer edge as
                    // the radius.
                    arcs.add(Math.round(startAngle) + "+" + Math.round(sweepAngle) + " r" + Math.round(oval.width() / 2 + paint.getStrokeWidth() / 2));
                }
            }
        });

        // Out of 100, 75 sweeps 270 and 25 sweeps 90; the second arc starts at 270+270=540, so
        // angles are not wrapped, and r90 is 0.9 of the 100-pixel half width.
        assertEquals(Arrays.asList("270+270 r90", "540+90 r90"), arcs);
    }
}
