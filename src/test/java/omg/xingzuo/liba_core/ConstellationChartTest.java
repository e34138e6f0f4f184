package omg.xingzuo.liba_core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;


import com.velviria.feelsowarm.ApiAnswers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import omg.xingzuo.liba_core.bean.RecordData;
import omg.xingzuo.liba_core.ui.activity.InterpretationChartActivity;
import omg.xingzuo.liba_core.ui.widget.AnnulusView;
import omg.xingzuo.liba_core.ui.widget.HistogramView;
import omg.xingzuo.liba_core.ui.widget.SuperWeatherData;
import omg.xingzuo.liba_core.ui.widget.SuperWeatherView;
import omg.xingzuo.liba_core.ui.widget.TrendView;
import omg.xingzuo.liba_core.ui.widget.TrendViewBean;
import omg.xingzuo.liba_core.util.DateUtils;
import omg.xingzuo.liba_core.util.DensityUtils;

/**
 * Chart point maths of the constellation module: where the fortune trend and the friend weather
 * line put their points, and what the chart reading makes of the server's element and mode ratios.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConstellationTestApp.class)
public class ConstellationChartTest {

    @After
    public void tearDown() {
        ApiAnswers.reset();
    }

    /** Keeps the circles, arcs and texts a view draws. */
    private static class Recorder extends Canvas {
        final List<float[]> circles = new ArrayList<>();
        final List<float[]> arcs = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(new float[]{cx, cy, radius});
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.add(new float[]{startAngle, sweepAngle});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    private static Recorder draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void trendPointsSpreadOverColumnsAndRiseWithTheScoreAndOnlyTodayGetsADot() {
        int left = DensityUtils.INSTANCE.dpToPx(35f);
        int bottom = DensityUtils.INSTANCE.dpToPx(20f);
        TrendView view = new TrendView(RuntimeEnvironment.getApplication());
        List<TrendViewBean> beans = Arrays.asList(new TrendViewBean("Mon", 0f, false, new android.graphics.PointF()),
                new TrendViewBean("", 60f, true, new android.graphics.PointF()),
                new TrendViewBean("Wed", 100f, false, new android.graphics.PointF()));
        view.setXData(beans, false);
        // plot 300 x 600: columns of 100, score 100 sits 5/6 of the plot up
        Recorder canvas = draw(view, left + 300, bottom + 600);

        assertEquals(left, beans.get(0).getPointF().x, 0.01f);
        assertEquals(600f, beans.get(0).getPointF().y, 0.01f);
        assertEquals(left + 100f, beans.get(1).getPointF().x, 0.01f);
        assertEquals(300f, beans.get(1).getPointF().y, 0.01f);
        assertEquals(left + 200f, beans.get(2).getPointF().x, 0.01f);
        assertEquals(100f, beans.get(2).getPointF().y, 0.01f);
        assertEquals(2, canvas.circles.size());
        for (float[] c : canvas.circles) {
            assertEquals(left + 100f, c[0], 0.01f);
            assertEquals(300f, c[1], 0.01f);
        }
    }

    @Test
    public void aTrendPointKeepsItsLabelScoreAndPositionThroughSerialization() throws Exception {
        TrendViewBean bean = new TrendViewBean("Mon", 60f, true, new PointF(35f, 300f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
        }
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(bean, back);
    }

    @Test
    public void theHistogramLabelShowsTheLatestProgress() {
        HistogramView view = new HistogramView(RuntimeEnvironment.getApplication());
        view.setProgress(30);
        draw(view, 100, 400);
        view.setProgress(70);
        assertEquals(Collections.singletonList("70%"), draw(view, 100, 400).texts);
    }

    @Test
    public void weatherLinePointsSitInTheBottomRowOfTheirColumns() {
        int pad = DensityUtils.INSTANCE.dpToPx(5f);
        SuperWeatherView view = new SuperWeatherView(RuntimeEnvironment.getApplication());
        view.setData(Arrays.asList(new SuperWeatherData("今天", "6/1", 100, "100分", null),
                new SuperWeatherData("明天", "6/2", 50, "50分", null),
                new SuperWeatherData("后天", "6/3", 0, "0分", null)));
        // columns of 100, rows of 250
        Recorder canvas = draw(view, 2 * pad + 300, 2 * pad + 750);

        float outer = DensityUtils.INSTANCE.dpToPx(4f);
        List<float[]> dots = new ArrayList<>();
        for (float[] c : canvas.circles) {
            if (c[2] == outer) dots.add(c);
        }
        assertEquals(3, dots.size());
        float[][] expected = {{pad + 50f, pad + 500f}, {pad + 150f, pad + 625f}, {pad + 250f, pad + 750f}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], dots.get(i)[0], 0.01f);
            assertEquals(expected[i][1], dots.get(i)[1], 0.01f);
        }
    }

    @Test
    public void chartReadingNamesTheLargestElementAndModeAndSplitsTheRing() {
        String body = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"element\":\"soil\",\"pattern\":\"fixed\","
                + "\"element_set\":{\"element_desc\":\"元素\",\"compose\":{"
                + "\"fire\":{\"ratio\":\"30%\",\"planets\":[]},\"soil\":{\"ratio\":\"30\",\"planets\":[]},"
                + "\"wind\":{\"ratio\":\"35.5%\",\"planets\":[]},\"water\":{\"ratio\":\"5%\",\"planets\":[]}}},"
                + "\"pattern_set\":{\"pattern_desc\":\"模式\",\"change_ratio\":\"40%\",\"fixed_ratio\":\"40\",\"initiation_ratio\":\"20%\"}}}";
        ApiAnswers.on("/index/constellation/unscramble", body);
        RecordData record = new RecordData();
        record.setName("阿花");
        record.setBirthday("199008011200");
        record.setId("9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterpretationChartActivity.class);
        intent.putExtra(AppKeys.UserInfoKeys.INSTANCE.getRecordDataKey(), record);
        InterpretationChartActivity a = Robolectric.buildActivity(InterpretationChartActivity.class, intent).setup().get();
        // the cards in vLlMain run main, moon, rise, element, mode, ...
        android.view.ViewGroup cards = a.findViewById(R.id.vLlMain);
        View elementCard = cards.getChildAt(3);
        View modeCard = cards.getChildAt(4);
        TextView mode = modeCard.findViewById(R.id.tv_mode);
        ApiAnswers.waitFor(() -> mode.getText().length() > 0);

        // fire 30 and soil 30 tie and the later one wins; "35.5%" does not parse and counts 0
        assertEquals("特质：土象", ((TextView) elementCard.findViewById(R.id.tv_element)).getText().toString());
        // change 40 and fixed 40 tie, fixed comes later
        assertEquals("特质：固定模式", mode.getText().toString());
        // the ring runs initiation 20%, fixed 40%, then the rest from the top
        Recorder ring = draw((AnnulusView) modeCard.findViewById(R.id.vAnnulusView), 400, 400);
        assertEquals(3, ring.arcs.size());
        assertEquals(-90f, ring.arcs.get(0)[0], 0.01f);
        assertEquals(72f, ring.arcs.get(0)[1], 0.01f);
        assertEquals(-18f, ring.arcs.get(1)[0], 0.01f);
        assertEquals(144f, ring.arcs.get(1)[1], 0.01f);
        assertEquals(144f, ring.arcs.get(2)[1], 0.01f);
    }

    @Test
    public void storedBirthdaysShowAsDateAndTimeAndBadOnesParseToZero() {
        assertEquals("1996/01/01 12:30", DateUtils.INSTANCE.formatBirthday("199601011230").toString());
        assertEquals(0L, DateUtils.INSTANCE.parseBirthday("生日未填"));
    }
}
