/*
 * Holds one log event as mutable properties, each reached only through its own getter and setter
 * pair, with no validation or side effects. Most values, including flags and versions such as
 * is_first_execute, are kept as plain strings. gds_info holds a Gson JsonObject, and four more
 * fields hold nested objects. There is no constructor, so every field starts as null and stays
 * null until its setter is called.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class Event 
{
	/**
	 * Field names are snake_case. A reflective JSON mapper with default field naming, such as
	 * Gson, would write them unchanged as keys, so renaming a field would change that output.
	 */
	private String market_game_id;

	/**
	 * Held as text. No format is enforced here.
	 */
	private String device_log_time;
	private String app_id;
	private String country;
	private String client_ip;
	private String environment;
	
	private String event_tag;
	private String locale;
	private String log_sdk_version;

	private String log_source_type;
	private String member_no;
	private String oauth_type;
	
	private String app_publish_ver;
	private String app_key;

	/**
	 * The device fields below are independent strings, and no setter keeps them consistent with
	 * each other.
	 */
	private String device_id;
	private String device_name;
	private String device_os_name;
	private String device_os_ver;
	/**
	 * Kept as a String, not a boolean, so the caller chooses its textual form. Nothing here checks
	 * it.
	 */
	private String is_first_execute;
	private String install_referrer;
	private String device_adid;
	private String parent_member_no;
	private String transaction_id;

	/**
	 * Raw Gson tree. getGds_info returns this same object, so edits a caller makes to it show up
	 * in the event.
	 */
	private JsonObject gds_info;
	private ActionInfo action_info;
	private CharacterInfo character_info;
	private CustomActionInfo custom_action_info;
	private IDEngine id_engine;

	private String mobile_sdk_version;
	
	/**
	 * Plain accessors: setters store the argument as given, including null, and getters return it
	 * unchanged.
	 */
	public String getDevice_log_time() {
		return device_log_time;
	}
	public void setDevice_log_time(String device_log_time) {
		this.device_log_time = device_log_time;
	}
	
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getClient_ip() {
		return client_ip;
	}
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}
	public String getEnvironment() {
		return environment;
	}
	public void setEnvironment(String environment) {
		this.environment = environment;
	}
	public String getEvent_tag() {
		return event_tag;
	}
	public void setEvent_tag(String event_tag) {
		this.event_tag = event_tag;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getLog_sdk_version() {
		return log_sdk_version;
	}
	public void setLog_sdk_version(String log_sdk_version) {
		this.log_sdk_version = log_sdk_version;
	}
	public String getLog_source_type() {
		return log_source_type;
	}
	public void setLog_source_type(String log_source_type) {
		this.log_source_type = log_source_type;
	}
	public String getMember_no() {
		return member_no;
	}
	public void setMember_no(String member_no) {
		this.member_no = member_no;
	}
	public String getOauth_type() {
		return oauth_type;
	}
	public void setOauth_type(String oauth_type) {
		this.oauth_type = oauth_type;
	}
	public String getApp_publish_ver() {
		return app_publish_ver;
	}
	public void setApp_publish_ver(String app_publish_ver) {
		this.app_publish_ver = app_publish_ver;
	}
	public String getApp_key() {
		return app_key;
	}
	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_os_name() {
		return device_os_name;
	}
	public void setDevice_os_name(String device_os_name) {
		this.device_os_name = device_os_name;
	}
	public String getDevice_os_ver() {
		return device_os_ver;
	}
	public void setDevice_os_ver(String device_os_ver) {
		this.device_os_ver = device_os_ver;
	}
	public String getIs_first_execute() {
		return is_first_execute;
	}
	public void setIs_first_execute(String is_first_execute) {
		this.is_first_execute = is_first_execute;
	}
	public String getMarket_game_id() {
		return market_game_id;
	}
	public void setMarket_game_id(String market_game_id) {
		this.market_game_id = market_game_id;
	}
	public String getInstall_referrer() 		{return install_referrer;	}
	public void setInstall_referrer(String install_referrer)	{this.install_referrer = install_referrer;	}
	public String getDevice_adid()		{	return device_adid;}
	public void setDevice_adid(String device_adid)	{		this.device_adid = device_adid;	}
	public String getParent_member_no()	{		return parent_member_no;	}
	public void setParent_member_no(String parent_member_no){		this.parent_member_no = parent_member_no;	}
	public String getTransaction_id()	{		return transaction_id;}
	public void setTransaction_id(String transaction_id)	{		this.transaction_id = transaction_id;	}
	/**
	 * The setter keeps the caller's JsonObject reference, so later edits by the caller also reach
	 * this event.
	 */
	public JsonObject getGds_info()		{		return gds_info;	}
	public void setGds_info(JsonObject gds_info)		{		this.gds_info = gds_info;	}
	public ActionInfo getAction_info()	{	return action_info;	}
	public void setAction_info(ActionInfo action_info)	{	this.action_info = action_info;	}
	public CharacterInfo getCharacter_info()	{return character_info;	}
	public void setCharacter_info(CharacterInfo character_info)	{	this.character_info = character_info;	}
	public CustomActionInfo getCustom_action_info()	{	return custom_action_info;	}
	public void setCustom_action_info(CustomActionInfo custom_action_info)	{	this.custom_action_info = custom_action_info;	}
	public IDEngine getId_engine()	{	return id_engine;	}
	public void setId_engine(IDEngine id_engine)	{	this.id_engine = id_engine;}
	public String getMobile_sdk_version() {		return mobile_sdk_version;	}
	public void setMobile_sdk_version(String mobile_sdk_version) {this.mobile_sdk_version = mobile_sdk_version;}
	
	
}
