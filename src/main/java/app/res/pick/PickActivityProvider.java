package app.res.pick;

/**
 * 选择页面管理器
 */
public interface PickActivityProvider {
    
    /**
     * 获取选择页面的类
     */
    Class<?> getPickerActivity();
}
