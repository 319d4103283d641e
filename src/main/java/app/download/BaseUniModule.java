package app.download;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * UniModule 的空抽象基类。
 */
public abstract class BaseUniModule extends UniModule {
}
