/*
 * Loads collage layouts from assets/template_layout.xml and parses each layout element into an
 * ImageInfo. The ImageInfos are grouped by slot count into a SparseArray keyed by slot count minus
 * one. getInstance creates the singleton on first call, which loads the file through the
 * application context. getLayouts reads the static map, and since loadTemplates is public and
 * static, calling it again replaces the map every caller sees.
 */
package app.camera;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.model.ImageInfo;

public class TemplateLayoutManager {

    private static TemplateLayoutManager instance;
    /**
     * Static and shared by all callers. It stays null until a load succeeds, and a failed parse
     * sets it back to null.
     */
    private static SparseArray<List<ImageInfo>> layoutsByType;

    private TemplateLayoutManager(Context context) {
        loadTemplates(context);
    }

    public static TemplateLayoutManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity.
            instance = new TemplateLayoutManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An IOException while opening or reading the asset leaves the previous map untouched, whereas
     * a parse error replaces it with null.
     */
    public static void loadTemplates(Context context) {
        // 模板数据放在assets/template_layout.xml
        try (InputStream inputStream = context.getAssets().open("template_layout.xml")) {
            layoutsByType = parseLayouts(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据模板类型返回所有的排版
     */
    public List<ImageInfo> getLayouts(int templateType) {
        // templateType is the slot count minus one; for example, 0 gives layouts with
        // numOfSlots="1". Keys outside 0..8 or an unloaded map give null.
        return layoutsByType == null ? null : layoutsByType.get(templateType);
    }

    /**
     * Walks the pull events. A layout start tag begins a new ImageInfo. Its id, points and
     * polygons children fill index, name and path from their text, and the layout end tag appends
     * it to the list. Then groups the list by slot count.
     */
    private static SparseArray<List<ImageInfo>> parseLayouts(InputStream inStream) {
        ImageInfo image = null;
        List<ImageInfo> list = new ArrayList<>();
        try {
            //创建一个XmlPullParserFactory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            //通过factory得到XmlPullParser 对象
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inStream, "utf-8");
            //getEventType()：触发第一个事件
            int eventType = parser.getEventType();
            //eventType==XmlPullParser.END_DOCUMENT:解析文档结束事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取元素名称
                        String tag = parser.getName();
                        if (tag != null && tag.equals("layout")) {
                            image = new ImageInfo();
                            // 根据数量判断模板的大类型
                            image.setId(Integer.parseInt(parser.getAttributeValue(null, "numOfSlots")));
                        }
                        if (tag != null && tag.equals("id")) {
                            if (image != null) {
                                // 获取每个模块的序列id
                                image.setIndex(Integer.parseInt(parser.nextText()));
                            }
                        }

                        if (tag != null && tag.equals("points")) {
                            if (image != null)
                                // 获取每个图片放置的坐标
                                image.setName(parser.nextText());
                        }

                        if (tag != null && tag.equals("polygons")) {
                            if (image != null)
                                image.setPath(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tagE = parser.getName();
                        if (tagE.equals("layout")) {
                            if (image != null) {
                                list.add(image);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }

        SparseArray<List<ImageInfo>> array = new SparseArray<>();
        List<ImageInfo> Type1 = new ArrayList<>();
        List<ImageInfo> Type2 = new ArrayList<>();
        List<ImageInfo> Type3 = new ArrayList<>();
        List<ImageInfo> Type4 = new ArrayList<>();
        List<ImageInfo> Type5 = new ArrayList<>();
        List<ImageInfo> Type6 = new ArrayList<>();
        List<ImageInfo> Type7 = new ArrayList<>();
        List<ImageInfo> Type8 = new ArrayList<>();
        List<ImageInfo> Type9 = new ArrayList<>();

        for (ImageInfo imageInfo :
                list) {
            // Slot counts outside 1..9 match no case and are dropped. Within each group the XML
            // order is kept.
            switch (imageInfo.getId()) {
                case 1:
                    Type1.add(imageInfo);
                    break;
                case 2:
                    Type2.add(imageInfo);
                    break;
                case 3:
                    Type3.add(imageInfo);
                    break;
                case 4:
                    Type4.add(imageInfo);
                    break;
                case 5:
                    Type5.add(imageInfo);
                    break;
                case 6:
                    Type6.add(imageInfo);
                    break;
                case 7:
                    Type7.add(imageInfo);
                    break;
                case 8:
                    Type8.add(imageInfo);
                    break;
                case 9:
                    Type9.add(imageInfo);
                    break;
            }
        }

        // All nine lists are stored even when empty, so after a successful parse keys 0..8 always
        // return a non-null list. append suits here because the keys rise in order.
        array.append(0, Type1);
        array.append(1, Type2);
        array.append(2, Type3);
        array.append(3, Type4);
        array.append(4, Type5);
        array.append(5, Type6);
        array.append(6, Type7);
        array.append(7, Type8);
        array.append(8, Type9);

        return array;
    }
}
