package cn.ixsazo.zc.component;

/**
 * 界面的自定义标题栏，由 QuaretoAbscractActivity.setCustomTitle 给出
 */
public class CustomTitle {
}
