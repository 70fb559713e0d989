package com.selrovex.frame.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 依赖注入的注解，运行时由BaseActivity、ClickActivity、BaseFragmentActivity、BaseFragment反射读取。
 * 用在类上：value为布局id；用在字段上：value为控件id。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Inject {
    //类上为布局id，字段上为控件id
    int value() default 0;

    //字段：是否设置点击监听
    boolean click() default false;

    //类：点击nav_left是否关闭页面
    boolean back() default false;

    //类：是否屏蔽返回键；字段：点击后以RESULT_CANCELED关闭页面
    boolean close() default false;
}
