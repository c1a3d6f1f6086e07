/*
 * Holds the cover photo and the list of cover templates used to lay it out. loadFromIntent adds
 * five template types once, in order, and takes the first selected photo from the intent as the
 * cover; later calls keep the templates and only replace the cover. Each nested template subclass
 * fixes its layout in build: photo area size, title area size and position, colours, title wing
 * sizes, and whether a hollow cut-out is enabled. resetTemplates clears user-entered titles and
 * crops while leaving that layout in place.
 */
package app.gallery.state;

import android.content.Intent;

import app.resources.DrawableRes;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateSet extends SelectionBase {

    /**
     * Starts as an empty item, so getCoverItem returns an object before loadFromIntent runs unless
     * setCoverItem has passed null.
     */
    private QuarorixGalleryItem coverItem; //封面照片的数据
    private List<PhbcTemplate> templates;

    /**
     * 封面照片数据的准备
     */
    public TemplateSet() {
        super();
        this.coverItem = new QuarorixGalleryItem();
        this.templates = new ArrayList<>();
    }

    /**
     * 准备完选照片后,对于照片的处理
     */
    public void loadFromIntent(Object data) {
        // 选中后加载封面模板
        if (this.templates.size() == 0) {
            // Templates are added only while the list is empty, so repeated calls never duplicate
            // them; list positions 0 to 4 match setIndex 1 to 5.
            this.templates.add(new CoverTemplate1());
            this.templates.add(new CoverTemplate2());
            this.templates.add(new CoverTemplate3());
            this.templates.add(new CoverTemplate4());
            this.templates.add(new CoverTemplate5());
        }

        // data must be an Intent whose selGalleryItems extra, if present, is an ArrayList; the
        // cast throws otherwise.
        final List<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) ((Intent)data).getSerializableExtra("selGalleryItems");
        // A missing or empty list keeps the previous cover item.
        if(items != null && items.size() >= 1) {
            this.coverItem = items.get(0);
        }
    }

    /**
     * @return 取得封面模板的个数
     */
    public int getTemplateCount() {
        return this.templates.size();
    }

    /**
     * @return 取得选中照片的数据
     */
    public QuarorixGalleryItem getCoverItem() {
        return coverItem;
    }

    /**
     * 清空模板的标题和裁剪信息
     */
    public void resetTemplates(){
        // Only titles and the crop matrix are cleared; the layout values set in build stay.
        for(PhbcTemplate t: this.templates){
            t.setMainTitle(null);
            t.setSubTitle(null);
            t.setLastCropMatrix(null);
        }
    }

    /**
     * 获得封面模板的缩略图资源ID
     */
    public int getThumbResid(int index) {
        PhbcTemplate template = this.templates.get(index);
        // get throws for an index outside the list before this check runs, so 0 is returned only
        // for a null entry.
        return template != null ? template.getThumbResid() : 0;
    }

    public List<PhbcTemplate> getTemplates() {
        return templates;
    }

    public void setCoverItem(QuarorixGalleryItem coverItem) {
        this.coverItem = coverItem;
    }

    public PhbcTemplate getTemplate(int index) {
        return this.templates.get(index);
    }

    /**
     * 封面模板，在build中设置各项参数
     */
    public static class CoverTemplate1 extends PhbcTemplate {

        /**
         * A 690 by 477 photo area sits on top, and the opaque white title strip starts at y 477
         * directly below it, 186 high, so the two stack to 663. Only the main title shows.
         */
        @Override
        public void build() {
            this.setIndex(1);

            this.setThumbResid(DrawableRes.lofterin_cover_template_1);

            //照片框尺寸
            this.setPhotoAreaWidth(690);
            this.setPhotoAreaHeight(477);
            this.setIsPhotoAreaCenter(false);

            //主副标题
            this.setMainTitleHint(this.getTitleHintWithIndex(this.getMainTitleHint()));
            this.setMainTitleTextSize(26);
            this.setIsShowTitles(true);
            this.setIsShowSubTitle(false);
            this.setTitlesAreaHeight(186);
            this.setTitlesAreaWidth(690);
            this.setTitlesAreaY(477);
            this.setTitlesAreaBgColor(0xFFFFFFFF);
            this.setTitlesPaddingLR(129);

            //其他
            this.setFoldBottomSideColor(0xFFFFFFFF);
            this.setMainTitleWingsSize(0);
            this.setMainTitleWingsMargin(0);
            this.setSubTitleWingsSize(0);
            this.setSubTitleWingsMargin(0);

            this.setEnableHollow(false);
        }
    }

    /**
     * A centred 690 by 708 photo carries a title box inside it, 340 wide and 132 high at y 124,
     * showing both main and sub titles. Only the sub title gets wings, 30 wide with a 10 margin.
     */
    public static class CoverTemplate2 extends PhbcTemplate {

        @Override
        public void build() {
            this.setIndex(2);

            this.setThumbResid(DrawableRes.lofterin_cover_template_2);

            //照片框尺寸
            this.setPhotoAreaWidth(690);
            this.setPhotoAreaHeight(708);
            this.setIsPhotoAreaCenter(true);

            //主副标题
            this.setMainTitleHint(this.getTitleHintWithIndex(this.getMainTitleHint()));
            this.setMainTitleTextSize(20);
            this.setSubTitleHint(this.getTitleHintWithIndex(this.getSubTitleHint()));
            this.setSubTitleTextSize(13);
            this.setTitlesAreaBgResid(DrawableRes.lofterin_phbc_template_2_titles_bg);
            this.setTitlesAreaBgColor(0xFFFFFFFF);
            this.setIsShowTitles(true);
            this.setIsShowSubTitle(true);
            this.setTitlesAreaHeight(132);
            this.setTitlesAreaWidth(340);
            this.setTitlesAreaY(124);
            this.setTitlesGap(8);
            this.setTitlesAreaFramePadding(9);
            this.setTitlesPaddingLR(44);

            //其他
            this.setFoldBottomSideColor(0x00000000);
            this.setMainTitleWingsSize(0);
            this.setMainTitleWingsMargin(0);
            this.setSubTitleWingsSize(30);
            this.setSubTitleWingsMargin(10);

            this.setEnableHollow(false);
        }
    }

    /**
     * A centred 384 square photo has a hollow of type 1, also 384 wide. The transparent title
     * strip at y 546 is 117 high, ending at 663 like the first template, and the main title has 50
     * wide wings with a 20 margin.
     */
    public static class CoverTemplate3 extends PhbcTemplate {

        @Override
        public void build() {
            this.setIndex(3);

            this.setThumbResid(DrawableRes.lofterin_cover_template_3);

            this.setPhotoAreaWidth(384);
            this.setPhotoAreaHeight(384);
            this.setIsPhotoAreaCenter(true);

            this.setMainTitleHint(this.getTitleHintWithIndex(this.getMainTitleHint()));
            this.setMainTitleTextSize(26);
            this.setIsShowTitles(true);
            this.setIsShowSubTitle(false);
            this.setTitlesAreaHeight(117);
            this.setTitlesAreaWidth(690);
            this.setTitlesAreaY(546);
            this.setTitlesPaddingLR(131);

            this.setTitlesAreaBgColor(0);

            this.setFoldBottomSideColor(0);

            this.setMainTitleWingsSize(50);
            this.setMainTitleWingsMargin(20);
            this.setSubTitleWingsSize(0);
            this.setSubTitleWingsMargin(0);

            this.setHollowType(1);
            this.setHollowWidth(384);

            this.setEnableHollow(true);
        }
    }

    /**
     * Like the third template, but with a 310 square photo and a hollow of type 0, 310 wide. Its
     * title strip at y 509 is 154 high, again ending at 663, with no wings.
     */
    public static class CoverTemplate4 extends PhbcTemplate {

        @Override
        public void build() {
            this.setIndex(4);

            this.setThumbResid(DrawableRes.lofterin_cover_template_4);

            this.setPhotoAreaWidth(310);
            this.setPhotoAreaHeight(310);
            this.setIsPhotoAreaCenter(true);

            this.setIsShowTitles(true);
            this.setIsShowSubTitle(false);
            this.setMainTitleHint(this.getTitleHintWithIndex(this.getMainTitleHint()));
            this.setMainTitleTextSize(26);
            this.setTitlesAreaHeight(154);
            this.setTitlesAreaWidth(690);
            this.setTitlesAreaY(509);
            this.setTitlesPaddingLR(129);

            this.setTitlesAreaBgColor(0);

            this.setFoldBottomSideColor(0);

            this.setMainTitleWingsSize(0);
            this.setMainTitleWingsMargin(0);
            this.setSubTitleWingsSize(0);
            this.setSubTitleWingsMargin(0);

            this.setHollowType(0);
            this.setHollowWidth(310);

            this.setEnableHollow(true);
        }
    }

    /**
     * A centred 690 by 708 photo has a transparent title strip 100 high at y 100 over it. It shows
     * main and sub titles at sizes 33 and 17 with a gap of 6.
     */
    public static class CoverTemplate5 extends PhbcTemplate {

        @Override
        public void build() {
            this.setIndex(5);

            this.setThumbResid(DrawableRes.lofterin_cover_template_5);

            this.setPhotoAreaWidth(690);
            this.setPhotoAreaHeight(708);
            this.setIsPhotoAreaCenter(true);

            this.setMainTitleHint(this.getTitleHintWithIndex(this.getMainTitleHint()));
            this.setMainTitleTextSize(33);
            this.setIsShowTitles(true);

            this.setIsShowSubTitle(true);
            this.setSubTitleHint(this.getTitleHintWithIndex(this.getSubTitleHint()));
            this.setSubTitleTextSize(17);
            this.setTitlesAreaBgColor(0);
            this.setTitlesAreaHeight(100);
            this.setTitlesAreaY(100);
            this.setTitlesAreaWidth(690);
            this.setTitlesGap(6);
            this.setTitlesPaddingLR(120);

            this.setFoldBottomSideColor(0);

            this.setMainTitleWingsSize(0);
            this.setSubTitleWingsMargin(0);
            this.setSubTitleWingsMargin(0);
            this.setSubTitleWingsSize(0);

            this.setEnableHollow(false);
        }
    }
}
