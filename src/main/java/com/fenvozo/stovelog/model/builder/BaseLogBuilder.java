/*
 * Collects event, action and character fields through chained setters, and build() turns them into
 * an Event. Action parameters build up in one Gson JsonObject. Each setActionParam overload
 * replaces that object whole, while each putActionParam adds one key. So a put before a set is
 * lost, and a put after a set is kept. In build(), unset text fields become empty strings. An
 * ActionInfo or CharacterInfo passed whole through setAction or setCharacter takes the place of
 * the matching single fields. Subclasses call super.build() and then change the result.
 */
package com.fenvozo.stovelog.model.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.CharacterInfo;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그를 생성한다.
 */
public class BaseLogBuilder {

    private String eventTag = null;
    private String referrer = null;
    private String actionType = null;
    private JsonObject param = null;

    private ActionInfo action;

    /**
     * Unset, characterNo goes out as -1 and characterLevel as 0; unset text fields become empty
     * strings instead.
     */
    private long characterNo = -1;
    private String characterId = null;
    private int characterLevel = 0;
    private String serverId = null;
    private String partyName = null;
    private String characterName = null;
    private String characterClass = null;
    private String worldID = null;

    private CharacterInfo character;

    protected Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public BaseLogBuilder setEventTag(String eventTag) {
        this.eventTag = eventTag;
        return this;
    }

    public BaseLogBuilder setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public BaseLogBuilder setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }

    public BaseLogBuilder setAction(ActionInfo action) {
        this.action = action;
        return this;
    }

    public BaseLogBuilder setCharacter(CharacterInfo character) {
        this.character = character;
        return this;
    }

    // region setActionParam
    public BaseLogBuilder setActionParam(String jsonStringParam) {
        // param is made on first use; if no action-param method is ever called it stays null, and
        // build() passes null as the action param.
        if (param == null) {
            param = new JsonObject();
        }

        // A null or blank string leaves param as it was. Invalid JSON is logged as a warning and
        // also leaves param unchanged.
        if (jsonStringParam != null && jsonStringParam.trim().length() > 0) {
            JSONObject jsonObjectParam = null;
            try {
                jsonObjectParam = new JSONObject(jsonStringParam);
            } catch (JSONException e) {
                StoveLogger.w("BaseLogBuilder", e.getMessage(), e);
            }

            // jsonObject를 jsonElement로 일회 변환
            if (jsonObjectParam != null) {
                // This replaces the whole param, so keys put earlier are lost: put("a","1") and
                // then setActionParam("{\"b\":2}") leaves only b.
                param = gson.fromJson(jsonObjectParam.toString(), JsonObject.class);
            }
        }

        return this;
    }

    public BaseLogBuilder setActionParam(Map<String, Object> map) {
        if (param == null) {
            param = new JsonObject();
        }

        // A null map leaves param unchanged. Nested maps and lists in the values become nested
        // JSON objects and arrays.
        if (map != null) {
            // map을 JsonElement로 변환
            // Going through a JSON string turns the map into a Gson tree; this also replaces the
            // whole existing param.
            param = gson.fromJson(gson.toJson(map), JsonObject.class);
        }

        return this;
    }


    public BaseLogBuilder setActionParam(JSONObject jsonObject) {
        if (param == null) {
            param = new JsonObject();
        }
        if (jsonObject != null) {
            // The org.json object is turned into text and parsed again into a Gson tree; like the
            // other overloads, this replaces param whole.
            param = gson.fromJson(jsonObject.toString(), JsonObject.class);
        }
        return this;
    }

    public BaseLogBuilder putActionParam(String key, String value) {
        if (param == null) {
            param = new JsonObject();
        }

        // A null or blank key becomes action_param_ plus the current time in milliseconds. Two
        // such puts in the same millisecond share a key, so the later value overwrites the
        // earlier.
        if (key == null || key.trim().length() == 0) {
            key = "action_param_" + System.currentTimeMillis();
        }
        
        // A key already present is overwritten; a null value is stored as JSON null.
        param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, int value) {
        if (param == null) {
            param = new JsonObject();
        }

        if (key == null || key.trim().length() == 0) {
            key = "action_param_" + System.currentTimeMillis();
        }

        param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, boolean value) {
        if (param == null) {
            param = new JsonObject();
        }

        if (key == null || key.trim().length() == 0) {
            key = "action_param_" + System.currentTimeMillis();
        }

        param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, JsonObject value) {
        if (param == null) {
            param = new JsonObject();
        }

        if (key == null || key.trim().length() == 0) {
            key = "action_param_" + System.currentTimeMillis();
        }

        // A null object adds nothing, so any value already under the key stays; the JSONArray
        // overload stores null in the same case.
        if (value != null) {
            param.add(key, value);
        }
        return this;
    }

    /**
     * 주의! JSONArray는 해당 클래스에서 JsonArray형태로 변환되어 전송된다.
     */
    public BaseLogBuilder putActionParam(String key, JSONArray value) {
        if (param == null) {
            param = new JsonObject();
        }

        if (key == null || key.trim().length() == 0) {
            key = "action_param_" + System.currentTimeMillis();
        }

        // A null array reaches add(key, null), which Gson records as JSON null under the key.
        JsonArray jsonArray = value == null ? null : gson.fromJson(value.toString(), JsonArray.class);
        param.add(key, jsonArray);

        return this;
    }
    // endregion

    // region BaseLogBuilder setCharacter
    public BaseLogBuilder setCharacterNo(long characterNo) {
        this.characterNo = characterNo;
        return this;
    }

    public BaseLogBuilder setCharacterID(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public BaseLogBuilder setCharacterLevel(int characterLevel) {
        this.characterLevel = characterLevel;
        return this;
    }

    public BaseLogBuilder setServerID(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public BaseLogBuilder setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public BaseLogBuilder setCharacterName(String characterName) {
        this.characterName = characterName;
        return this;
    }

    public BaseLogBuilder setCharacterClass(String characterClass) {
        this.characterClass = characterClass;
        return this;
    }

    public BaseLogBuilder setWorldID(String worldID) {
        this.worldID = worldID;
        return this;
    }
    // endregion


    // region By CustomLogBuilder
    /**
     * 기본 구현은 아무 것도 하지 않는다. CustomLogBuilder에서 재정의한다.
     */
    public BaseLogBuilder setCustomActionType(String customActionType) {
        return this;
    }

    /**
     * 기본 구현은 아무 것도 하지 않는다. CustomLogBuilder에서 재정의한다.
     */
    public BaseLogBuilder setActionSimpleValue(float actionSimpleValue) {
        return this;
    }

    // endregion

    public Event build() {
        Event event = new Event();
        // Unset text fields are sent as empty strings, never null.
        event.setEvent_tag(eventTag == null ? "" : eventTag);
        event.setInstall_referrer(referrer == null ? "" : referrer);

        ActionInfo ai = new ActionInfo();
        ai.setAction_type(actionType == null ? "" : actionType);
        ai.setAction_param(param);

        CharacterInfo ci = new CharacterInfo();
        ci.setCharacter_no(characterNo);
        ci.setCharacter_id(characterId == null ? "" : characterId);
        // The level is sent as text: unset gives "0", and 12 gives "12".
        ci.setLevel(characterLevel + "");
        ci.setServer_id(serverId == null ? "" : serverId);
        ci.setCharacter_name(characterName == null ? "" : characterName);
        ci.setCharacter_class(characterClass == null ? "" : characterClass);
        ci.setParty_name(partyName == null ? "" : partyName);
        ci.setWorld_id(worldID == null ? "" : worldID);

        // A supplied ActionInfo or CharacterInfo is used as it is; the single fields for that
        // part, param included, are then ignored.
        event.setAction_info(action != null ? action : ai);
        event.setCharacter_info(character != null ? character : ci);

        return event;
    }
}
