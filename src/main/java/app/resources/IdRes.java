/*
 * Gives each named element a fixed int identifier, so code can refer to an element through a
 * compile-time constant rather than a string. All fields are public static final ints set from
 * literals, so javac inlines them at every use, and callers must be recompiled after a value
 * changes. Values stay between 2131296264 and 2131296617, and no two fields here share a number,
 * which lets these constants serve as case labels together in one switch. Most fields follow name
 * order, but the last three break both name order and value order.
 */
package app.resources;

/**
 * Silences unused-field warnings in tools that honour this key. It changes nothing at runtime and
 * does not stop any field from being compiled.
 */
@SuppressWarnings("unused")
public final class IdRes {
	/**
	 * The first run is consecutive from 2131296264 to 2131296273, then action_image skips to
	 * 2131296275, so the numbering has gaps even within one group of names.
	 */
	public final static int action_bar=2131296264;
	public final static int action_bar_activity_content=2131296265;
	public final static int action_bar_container=2131296266;
	public final static int action_bar_root=2131296267;
	public final static int action_bar_spinner=2131296268;
	public final static int action_bar_subtitle=2131296269;
	public final static int action_bar_title=2131296270;
	public final static int action_container=2131296271;
	public final static int action_context_bar=2131296272;
	public final static int action_divider=2131296273;
	public final static int action_image=2131296275;
	public final static int action_menu_divider=2131296276;
	public final static int action_menu_presenter=2131296277;
	public final static int action_mode_bar=2131296278;
	public final static int action_mode_bar_stub=2131296279;
	public final static int action_mode_close_button=2131296280;
	public final static int action_text=2131296290;
	public final static int actions=2131296291;
	public final static int activity_chooser_view_content=2131296292;
	public final static int add=2131296293;
	public final static int alertTitle=2131296294;
	public final static int async=2131296302;
	public final static int blocking=2131296305;
	public final static int bottom=2131296307;
	/**
	 * The name btNextPage also appears in StringRes, with the value 2131689548. Both are plain
	 * ints, so passing the constant from the wrong class compiles without complaint but refers to
	 * a different entry.
	 */
	public final static int btNextPage=2131296323;
	public final static int btNone=2131296324;
	public final static int btNow=2131296325;
	public final static int buttonPanel=2131296341;
	public final static int checkbox=2131296346;
	public final static int chronometer=2131296347;
	public final static int content=2131296353;
	public final static int contentPanel=2131296354;
	public final static int custom=2131296356;
	public final static int customPanel=2131296357;
	public final static int datePicker=2131296358;
	public final static int decor_content_parent=2131296359;
	public final static int default_activity_button=2131296360;
	public final static int downloadProgressBar=2131296367;
	public final static int edit_query=2131296368;
	public final static int end=2131296369;
	public final static int expand_activities_button=2131296374;
	public final static int expanded_menu=2131296375;
	public final static int filePickerFragment=2131296381;
	public final static int forever=2131296387;
	public final static int group_divider=2131296390;
	/**
	 * The same name exists as DrawableRes.home with the value 2131230826, so the class prefix is
	 * what tells the two apart.
	 */
	public final static int home=2131296392;
	public final static int icon=2131296396;
	public final static int icon_group=2131296398;
	public final static int image=2131296401;
	public final static int imageView=2131296402;
	public final static int info=2131296404;
	public final static int italic=2131296405;
	public final static int item_touch_helper_previous_elevation=2131296406;
	public final static int lblProgressTitle=2131296429;
	public final static int lblStatus=2131296433;
	public final static int lblStatusDesc=2131296434;
	public final static int left=2131296441;
	/**
	 * line1 (2131296446) and line3 (2131296447) take consecutive numbers; a name's digits say
	 * nothing about its value or about its neighbours.
	 */
	public final static int line1=2131296446;
	public final static int line3=2131296447;
	public final static int listMode=2131296450;
	public final static int list_item=2131296452;
	public final static int message=2131296456;
	/**
	 * The four mn constants share their names with fields in StringRes, where they have different
	 * values, for example 2131689662 there against 2131296460 here.
	 */
	public final static int mnClose=2131296460;
	public final static int mnFileHome=2131296462;
	public final static int mnHome=2131296464;
	public final static int mnSetNothing=2131296465;
	public final static int multiply=2131296468;
	public final static int none=2131296471;
	public final static int normal=2131296472;
	public final static int notification_background=2131296473;
	public final static int notification_main_column=2131296474;
	public final static int notification_main_column_container=2131296475;
	public final static int pager=2131296477;
	public final static int pagerIndicator=2131296478;
	public final static int parentPanel=2131296491;
	public final static int pbWaitWheel=2131296493;
	public final static int pref_num_picker=2131296495;
	public final static int progress_circular=2131296499;
	public final static int progress_horizontal=2131296500;
	public final static int radio=2131296501;
	public final static int right=2131296506;
	public final static int right_icon=2131296507;
	public final static int right_side=2131296508;
	public final static int screen=2131296513;
	public final static int scrollIndicatorDown=2131296515;
	public final static int scrollIndicatorUp=2131296516;
	public final static int scrollView=2131296517;
	/**
	 * search_badge through search_voice_btn form an unbroken run, 2131296519 to 2131296528.
	 */
	public final static int search_badge=2131296519;
	public final static int search_bar=2131296520;
	public final static int search_button=2131296521;
	public final static int search_close_btn=2131296522;
	public final static int search_edit_frame=2131296523;
	public final static int search_go_btn=2131296524;
	public final static int search_mag_icon=2131296525;
	public final static int search_plate=2131296526;
	public final static int search_src_text=2131296527;
	public final static int search_voice_btn=2131296528;
	public final static int select_dialog_listview=2131296532;
	public final static int shortcut=2131296534;
	public final static int spacer=2131296549;
	public final static int split_action_bar=2131296551;
	public final static int src_atop=2131296552;
	public final static int src_in=2131296553;
	public final static int src_over=2131296554;
	public final static int start=2131296555;
	public final static int status=2131296556;
	public final static int submenuarrow=2131296559;
	public final static int submit_area=2131296560;
	public final static int tabMode=2131296567;
	public final static int tag_transition_group=2131296569;
	public final static int tag_unhandled_key_event_manager=2131296570;
	public final static int tag_unhandled_key_listeners=2131296571;
	public final static int text=2131296572;
	public final static int text2=2131296573;
	public final static int textSpacerNoButtons=2131296574;
	public final static int textSpacerNoTitle=2131296575;
	public final static int time=2131296582;
	public final static int timePicker=2131296583;
	public final static int title=2131296584;
	public final static int titleDividerNoCustom=2131296585;
	public final static int title_template=2131296586;
	public final static int top=2131296588;
	public final static int topPanel=2131296589;
	public final static int tutorialControlPanel=2131296596;
	public final static int uniform=2131296603;
	public final static int up=2131296605;
	
	/**
	 * The blank lines around the two web view fields only separate them visually; their values are
	 * adjacent, 2131296614 and 2131296615.
	 */
	public final static int webViewHelpPage=2131296614;
	
	public final static int webViewTutorialPage=2131296615;
	public final static int wrap_content=2131296617;
	/**
	 * btGotIt, btLearnMore and btAction are declared last, but their values (2131296313,
	 * 2131296316 and 2131296308) fall inside the early range between blocking (2131296305) and
	 * btNextPage (2131296323). Where a field is placed in the file has no effect on its number.
	 */
	public final static int btGotIt = 2131296313;
	public final static int btLearnMore = 2131296316;
	public final static int btAction = 2131296308;
}
