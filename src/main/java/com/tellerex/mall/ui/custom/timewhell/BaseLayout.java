package com.tellerex.mall.ui.custom.timewhell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

/**
 * 自定义布局基类
 * Inflates the layout named by onInitLayoutResId into itself, binds every @ViewInject field of the
 * subclass to the view with that id, then calls onInit. The subclass's own field initialisers run
 * only after this constructor, so onInit must not rely on them.
 */
public abstract class BaseLayout extends FrameLayout {

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(onInitLayoutResId(), this);
		injectViews();
		onInit();
	}

	protected abstract int onInitLayoutResId();

	protected abstract void onInit();

	private void injectViews() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(this, findViewById(inject.id()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
