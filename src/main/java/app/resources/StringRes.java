/*
 * Names text entries with fixed int identifiers that callers use in place of literal strings.
 * Every field is a public static final int set from a literal, so its value is inlined into
 * callers at compile time, and a change here needs those callers rebuilt. Values lie between
 * 2131689472 and 2131689759, clear of the ranges in DrawableRes, IdRes and MenuRes. They are
 * declared in two blocks: the first roughly in name order, the second in no fixed order, with its
 * numbers interleaved among the first block's.
 */
package app.resources;

/**
 * Suppresses unused-field warnings only; runtime behaviour is unchanged.
 */
@SuppressWarnings("unused")
public final class StringRes {
	/**
	 * The abc entries run without gaps from 2131689472 to 2131689510, one value for each of the 39
	 * lines.
	 */
	public final static int abc_action_bar_home_description=2131689472;
	public final static int abc_action_bar_up_description=2131689473;
	public final static int abc_action_menu_overflow_description=2131689474;
	public final static int abc_action_mode_done=2131689475;
	public final static int abc_activity_chooser_view_see_all=2131689476;
	public final static int abc_activitychooserview_choose_application=2131689477;
	public final static int abc_capital_off=2131689478;
	public final static int abc_capital_on=2131689479;
	public final static int abc_font_family_body_1_material=2131689480;
	public final static int abc_font_family_body_2_material=2131689481;
	public final static int abc_font_family_button_material=2131689482;
	public final static int abc_font_family_caption_material=2131689483;
	public final static int abc_font_family_display_1_material=2131689484;
	public final static int abc_font_family_display_2_material=2131689485;
	public final static int abc_font_family_display_3_material=2131689486;
	public final static int abc_font_family_display_4_material=2131689487;
	public final static int abc_font_family_headline_material=2131689488;
	public final static int abc_font_family_menu_material=2131689489;
	public final static int abc_font_family_subhead_material=2131689490;
	public final static int abc_font_family_title_material=2131689491;
	public final static int abc_menu_alt_shortcut_label=2131689492;
	public final static int abc_menu_ctrl_shortcut_label=2131689493;
	public final static int abc_menu_delete_shortcut_label=2131689494;
	public final static int abc_menu_enter_shortcut_label=2131689495;
	public final static int abc_menu_function_shortcut_label=2131689496;
	public final static int abc_menu_meta_shortcut_label=2131689497;
	public final static int abc_menu_shift_shortcut_label=2131689498;
	public final static int abc_menu_space_shortcut_label=2131689499;
	public final static int abc_menu_sym_shortcut_label=2131689500;
	public final static int abc_prepend_shortcut_label=2131689501;
	public final static int abc_search_hint=2131689502;
	public final static int abc_searchview_description_clear=2131689503;
	public final static int abc_searchview_description_query=2131689504;
	public final static int abc_searchview_description_search=2131689505;
	public final static int abc_searchview_description_submit=2131689506;
	public final static int abc_searchview_description_voice=2131689507;
	public final static int abc_shareactionprovider_share_with=2131689508;
	public final static int abc_shareactionprovider_share_with_application=2131689509;
	public final static int abc_toolbar_collapse_description=2131689510;
	/**
	 * app_name jumps to 2131689522 after 2131689510, so no constant here uses the values in
	 * between.
	 */
	public final static int app_name=2131689522;
	public final static int btDateTimePickerCancel=2131689537;
	public final static int btDateTimePickerNone=2131689538;
	public final static int btDateTimePickerNow=2131689539;
	public final static int btDateTimePickerOk=2131689540;
	/**
	 * btGotIt, btLearnMore and btNextPage share their names with IdRes fields but have unrelated
	 * values (2131689541 here against 2131296313 there). Since both are int, the compiler cannot
	 * catch a mix-up.
	 */
	public final static int btGotIt=2131689541;
	public final static int btLearnMore=2131689545;
	public final static int btNextPage=2131689548;
	public final static int empty_folder=2131689579;
	/**
	 * The err entries 2131689581 to 2131689587 are contiguous except 2131689582. That value
	 * belongs to errTooManyRedirects in the second block.
	 */
	public final static int errProblemReadingRemoteResponse=2131689581;
	public final static int errUnableToCreateDownloadDescriptionFile=2131689583;
	public final static int errUnableToDownloadRequestedFile=2131689584;
	public final static int errUnableToRemoveWrongTempDownloadFile=2131689585;
	public final static int errUnableToRenameTemporaryDownloadFile=2131689586;
	public final static int errUnexpectedServerResponse=2131689587;
	public final static int mnClose=2131689662;
	public final static int mnFileHome=2131689664;
	public final static int mnHome=2131689666;
	public final static int mnSetNothing=2131689667;
	public final static int progressDownloading=2131689709;
	public final static int rationale_ask=2131689722;
	public final static int rationale_ask_again=2131689723;
	public final static int search_menu_title=2131689727;
	public final static int status_bar_notification_info_overflow=2131689734;
	public final static int title_settings_dialog=2131689759;
	
	/**
	 * The values of this second block slot into gaps left by the first: askCancelProcess
	 * (2131689525) sits between app_name (2131689522) and btDateTimePickerCancel (2131689537).
	 */
	public final static int askCancelProcess=2131689525;
	public final static int btImportCancel=2131689543;
	public final static int btImportErrorClose=2131689544;
	public final static int errTooManyRedirects=2131689582;
	/**
	 * The name lblStatusDesc also exists in IdRes, as 2131296434, so the two must be kept apart by
	 * their class prefix.
	 */
	public final static int lblStatusDesc=2131689643;
	public final static int lblStatusImportError=2131689644;
	public final static int lblUserCancel=2131689645;
	public final static int lblUserCancelDesc=2131689646;
	public final static int lblWaitTitle=2131689649;
	public final static int titleError=2131689748;
	public final static int titleWarning=2131689755;
	/**
	 * Declared after the title fields, yet numbered well below them: 2131689631 against 2131689748
	 * for titleError.
	 */
	public final static int labelUpToParent=2131689631;
	public final static int errorInternal=2131689590;
	public final static int errorNoMailApp=2131689594;
	/**
	 * titleSendingMail (2131689751) falls between titleError (2131689748) and titleWarning
	 * (2131689755), even though it is declared after both.
	 */
	public final static int titleSendingMail=2131689751;

}
