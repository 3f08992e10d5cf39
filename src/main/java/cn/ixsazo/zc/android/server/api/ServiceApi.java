package cn.ixsazo.zc.android.server.api;

/**
 * SERV API
 */
public class ServiceApi {

	// Model Name
	public static final String MOD_NAME = "Weibo";

	// Model Extension
	public static final String MOD_EXT_NAME = "WeiboExt";

	/**
	 * Home recommended service list action name.
	 */
	public static final String Home_RECOMMEND_SERVICE_LIST = "home_recommend_service_list";

	/**
	 * 加载Service详情
	 */
	public interface Detail {
		/**
		 * The detail request sends this action under MOD_EXT_NAME, not MOD_NAME.
		 */
		String WEIBO_DETAIL = "weibo_detail";
	}

	/**
	 * 筛选条件
	 */
	public interface FILTER_LIST {
		String SERVICE_TIMELINE_FILTER = "service_timeline_filter";
	}

	/**
	 * 加载Servece评价
	 */
	public interface Evaluate {
		// 获取指定微博的评价列表
		String SERVICE_COMMENT_LIST = "service_comment_list";
		// 添加评价微博
		String SERVICE_COMMENT_ADD = "service_comment_add";
		// 获取指定微博的评价详情
		String SERVICE_COMMENT_DETAIL = "service_comment_detail";
	}

	/**
	 * 点赞+取消赞
	 */
	public interface approve {
		// 点赞
		String ADD_DIGG = "digg_weibo";
		// 取消点赞
		String DEL_DIG = "undigg_weibo";
	}
	/**
	 * Lists the users who liked a weibo; adding and removing a like are in approve.
	 */
	public interface digg {
		//查看微博赞列表

		String WEIBO_DIGGS = "weibo_diggs";
	}
	/**
	 * 获取所有服务类型标签
	 */
	public interface Tag {

		String GET_TAGS = "get_service_tags";
	}
	/**
	 * 收藏
	 * Favorite is sent under MOD_NAME, but unfavorite is sent under MOD_EXT_NAME.
	 */
	public interface Collection {

		String FAVORITE = "favorite_weibo";
		String UNFAVORITE = "unfavorite_weibo";
	}
}
