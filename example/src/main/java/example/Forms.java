/*
 * Runs a UI plug-in outside the host. run parses the script with its key order kept, starts the
 * gateway from the data file and loads the script's rows into the in-memory store. play then
 * builds a form or list view from the script, attaches the plug-in, opens the view and replays
 * each event in order. record turns the model, messages, shown forms, operations, caches and
 * collected errors into one JSON object. The gateway stays open until play returns or throws.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.property.DateProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.MemoryStore;

/**
 * Plays the host's form engine for one screen: starts the gateway as {@link Gateway} does, opens a
 * UI plug-in on a view built from a script, replays the script's events and records what the view
 * showed.
 *
 * <pre>Forms &lt;data.json&gt; &lt;PluginClass&gt; &lt;script.json&gt;</pre>
 *
 * The script:
 * <pre>
 * { "data": {"aqap_bd_cert": [{...}]},     rows added to the store before the form opens
 *   "form": "aqap_bank_login",             the form's entity
 *   "list": true,                          a list view ("billFormId": the entity listed, if other)
 *   "pk": 9001, "status": "EDIT",          the stored row to open and the status (default ADDNEW)
 *   "params": {"bankVersion": "NBB_OPA"},  custom parameters (whole numbers are longs)
 *   "fields": {"number": "text", "name": "locale", "group": "basedata:aqap_bank", "expire_time": "date",
 *              "entryentity": "entry:f1,f2"},
 *   "columns": {"status_msg": "combo", "back_status": "text"},   a list's columns ("combo" or "text")
 *   "filters": ["trans_date"],             a list's filter panel fields
 *   "controls": [{"key": "tbmain", "type": "Toolbar"}, {"key": "btnok", "type": "Button", "op": "save"},
 *                {"key": "treeview", "type": "TreeView", "focus": {"id": "9001", "text": "..."}}],
 *   "events": [{"set": "number", "value": "x"}, {"newrow": "entryentity"}, {"set": "f1", "value": 1, "row": 0},
 *              {"click": "btnok"}, {"item": "bar_save", "toolbar": "tbmain", "op": "save"},
 *              {"op": "delete", "rows": [{"id": 9001, "number": "N", "name": "n"}]},
 *              {"select": [{"id": 9001}]}, {"op": "refresh"},
 *              {"closed": "actionId", "data": "text" | {"rows": [...]}},
 *              {"tab": "tabap", "page": "tabpage1"}, {"hyperlink": "entryentity", "field": "f1", "row": 0},
 *              {"search": {"field": value, "trans_date": ["2026-12-01", "2026-12-05"]},
 *               "fast": [["quick search value", ...]]}] }
 * </pre>
 * An event that throws is recorded under "errors" and the next one runs.
 */
public final class Forms {

    /**
     * The pattern plain uses for every Date in the result, to the second.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Forms() {
    }

    /** Starts the gateway from the data file, plays the script and returns what the view showed. */
    public static JSONObject run(String dataFile, String pluginClass, String scriptJson) throws Exception {
        // OrderedField keeps the script's key order, so params, fields, columns and search values
        // are applied in the order they are written.
        JSONObject script = JSON.parseObject(scriptJson, Feature.OrderedField);
        try (Gateway gateway = Gateway.start(dataFile)) {
            JSONObject data = script.getJSONObject("data");
            if (data != null) {
                // The data object is serialised again and handed to MemoryStore as a UTF-8 stream.
                // This puts the rows in the store before the view is built and opened, so the
                // plug-in can read them as soon as it starts.
                MemoryStore.load(new ByteArrayInputStream(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
            }
            return play(pluginClass, script);
        }
    }

    private static JSONObject play(String pluginClass, JSONObject script) throws Exception {
        FormView view = open(script);
        // The plug-in class needs a public no-argument constructor. A class that is not an
        // AbstractFormPlugin fails the cast with ClassCastException, which escapes play.
        view.addPlugin((AbstractFormPlugin) Class.forName(pluginClass).newInstance());
        List<String> errors = new ArrayList<>();
        try {
            // Only RuntimeException is caught, so a failed open is recorded and the events still
            // run against the view.
            view.open();
        } catch (RuntimeException e) {
            errors.add("open: " + e);
        }
        JSONArray events = script.getJSONArray("events");
        // A script without events skips straight to recording.
        for (int i = 0; events != null && i < events.size(); i++) {
            try {
                replay(view, script, events.getJSONObject(i));
            } catch (RuntimeException e) {
                // Each error is the event's own JSON followed by the exception text, so the
                // failing step can be found in the result.
                errors.add(events.getJSONObject(i).toJSONString() + ": " + e);
            }
        }
        return record(view, errors);
    }

    private static FormView open(JSONObject script) throws ReflectiveOperationException {
        // The entity type is named by the form key, and the same key becomes the form id below.
        MainEntityType type = new MainEntityType(script.getString("form"));
        FormShowParameter parameter;
        FormView view;
        // getBooleanValue gives false when "list" is absent, so the default is a form view. A list
        // view takes billFormId as written, which may be null.
        if (script.getBooleanValue("list")) {
            ListShowParameter list = new ListShowParameter();
            list.setBillFormId(script.getString("billFormId"));
            parameter = list;
            view = new ListView(type, list);
        } else {
            BaseShowParameter base = new BaseShowParameter();
            // pk only applies to a form view, and it is read as a long.
            if (script.get("pk") != null) {
                base.setPkId(script.getLong("pk"));
            }
            parameter = base;
            view = new FormView(type, base);
        }
        parameter.setFormId(script.getString("form"));
        // status must be the name of an OperationStatus constant. Otherwise valueOf throws
        // IllegalArgumentException before any error capture, and run fails.
        if (script.getString("status") != null) {
            parameter.setStatus(OperationStatus.valueOf(script.getString("status")));
        }
        JSONObject params = script.getJSONObject("params");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Whole numbers that arrive as Integer are widened to Long, so for example 9001
                // reaches the plug-in as 9001L. All other values pass through unchanged.
                parameter.setCustomParam(e.getKey(), e.getValue() instanceof Integer ? Long.valueOf((Integer) e.getValue()) : e.getValue());
            }
        }
        JSONObject fields = script.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                // The kind text, such as "basedata:aqap_bank" or "entry:f1,f2", is passed to the
                // view as written.
                view.addField(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        JSONArray controls = script.getJSONArray("controls");
        for (int i = 0; controls != null && i < controls.size(); i++) {
            view.addControl(control(controls.getJSONObject(i)));
        }
        // Columns and filters are only added to a list view; on a form view they are ignored.
        if (view instanceof ListView) {
            JSONObject columns = script.getJSONObject("columns");
            if (columns != null) {
                for (Map.Entry<String, Object> e : columns.entrySet()) {
                    ((ListView) view).addColumn("combo".equals(e.getValue()) ? new ComboColumnDesc(e.getKey()) : new TextColumnDesc(e.getKey()));
                }
            }
            JSONArray filters = script.getJSONArray("filters");
            for (int i = 0; filters != null && i < filters.size(); i++) {
                ((ListView) view).addFilterColumn(filters.getString(i));
            }
        }
        return view;
    }

    private static Control control(JSONObject spec) throws ReflectiveOperationException {
        String type = spec.getString("type");
        Control control = null;
        // A bare type name is tried in the control, container and field packages in that order,
        // then as a full class name, and the first one that loads wins. For example, "Tab" fails
        // in the control package and resolves in the container package.
        for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.", ""}) {
            try {
                control = (Control) Class.forName(pkg + type).newInstance();
                break;
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        if (control == null) {
            throw new ClassNotFoundException(type);
        }
        control.setKey(spec.getString("key"));
        if (control instanceof Button) {
            ((Button) control).setOperationKey(spec.getString("op"));
        }
        if (control instanceof TreeView && spec.getJSONObject("focus") != null) {
            ((TreeView) control).getTreeState().setFocusNode(new LinkedHashMap<>(spec.getJSONObject("focus")));
        }
        return control;
    }

    @SuppressWarnings("unchecked")
    private static void replay(FormView view, JSONObject script, JSONObject event) {
        // The event kind is chosen by the first matching key in this order. An event with both
        // "item" and "op" is therefore a toolbar click that passes op along, not an operation.
        if (event.containsKey("set")) {
            String key = event.getString("set");
            Object value = value(view, script, key, event.get("value"));
            // "row" picks the entry row for an entry field; without it the value goes to the head.
            if (event.containsKey("row")) {
                view.getModel().setValue(key, value, event.getIntValue("row"));
            } else {
                view.getModel().setValue(key, value);
            }
        } else if (event.containsKey("newrow")) {
            view.getModel().createNewEntryRow(event.getString("newrow"));
        } else if (event.containsKey("click")) {
            ((Control) view.getControl(event.getString("click"))).click();
        } else if (event.containsKey("item")) {
            // When no toolbar is named, the click goes to the control keyed "tbmain".
            Toolbar toolbar = view.getControl(event.containsKey("toolbar") ? event.getString("toolbar") : "tbmain");
            toolbar.itemClick(event.getString("item"), event.getString("op"));
        } else if (event.containsKey("op")) {
            // With rows, the operation runs on those rows as the selection; without rows, it is
            // invoked as from the form.
            if (event.containsKey("rows")) {
                view.doOperation(event.getString("op"), rows(event.getJSONArray("rows")));
            } else {
                view.invokeOperation(event.getString("op"));
            }
        } else if (event.containsKey("select")) {
            ((ListView) view).setSelectedRows(rows(event.getJSONArray("select")));
        } else if (event.containsKey("closed")) {
            Object data = event.get("data");
            // An object holding "rows" becomes a row selection. Text or any other data reaches the
            // callback as it is.
            if (data instanceof JSONObject && ((JSONObject) data).containsKey("rows")) {
                data = rows(((JSONObject) data).getJSONArray("rows"));
            }
            view.fireClosedCallBack(event.getString("closed"), data);
        } else if (event.containsKey("tab")) {
            ((Tab) view.getControl(event.getString("tab"))).activeTab(event.getString("page"));
        } else if (event.containsKey("hyperlink")) {
            ((EntryGrid) view.getControl(event.getString("hyperlink"))).hyperLinkClick(event.getString("field"), event.getIntValue("row"));
        } else if (event.containsKey("search")) {
            List<Map<String, List<Object>>> fast = new ArrayList<>();
            JSONArray quick = event.getJSONArray("fast");
            for (int i = 0; quick != null && i < quick.size(); i++) {
                Map<String, List<Object>> entry = new LinkedHashMap<>();
                // Each quick search becomes a map with a single "Value" key that holds that
                // search's values.
                entry.put("Value", new ArrayList<Object>(quick.getJSONArray(i)));
                fast.add(entry);
            }
            // A copy is converted, so the event in the script keeps its original text.
            Map<String, Object> values = new LinkedHashMap<>(event.getJSONObject("search"));
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // A two-item list whose first item looks like yyyy-MM-dd is taken as a date range
                // and becomes two Date objects. Other values go to the search unchanged.
                if (e.getValue() instanceof List && ((List<?>) e.getValue()).size() == 2
                        && String.valueOf(((List<?>) e.getValue()).get(0)).matches("\\d{4}-\\d{2}-\\d{2}")) {
                    e.setValue(days((List<?>) e.getValue()));
                }
            }
            ((ListView) view).search(values, fast);
        } else {
            // Thrown into play's catch, so an unknown event is recorded and the next event still
            // runs.
            throw new IllegalArgumentException("unknown event " + event.toJSONString());
        }
    }

    /**
     * A text "yyyy-MM-dd" set on a date field is that day; a text set on a field the script
     * declares "locale" (multi-language text) is that text in the current language.
     */
    private static Object value(FormView view, JSONObject script, String key, Object value) {
        JSONObject fields = script.getJSONObject("fields");
        // The locale check comes first, and the text is stored only as the zh_CN value.
        if (value instanceof String && fields != null && "locale".equals(fields.getString(key))) {
            OrmLocaleValue text = new OrmLocaleValue();
            text.setLocaleValue_zh_CN((String) value);
            return text;
        }
        // A Date is made only when the text matches the pattern and the model property is a
        // DateProp. The same text sent to a text field stays a string.
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")
                && view.getModel().getDataEntityType().getProperty(key) instanceof DateProp) {
            try {
                // A new formatter is made per call, and it parses in the default time zone.
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return value;
    }

    /** A range of two days given as "yyyy-MM-dd" texts, as the two dates. */
    private static List<Object> days(List<?> range) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            List<Object> out = new ArrayList<>();
            // Only the first two items are read, and any parse error becomes
            // IllegalArgumentException so play records it.
            out.add(format.parse(String.valueOf(range.get(0))));
            out.add(format.parse(String.valueOf(range.get(1))));
            return out;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ListSelectedRowCollection rows(JSONArray rows) {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // Only id, number and name are read from each row object.
            out.add(new ListSelectedRow(r.getLong("id"), r.getString("number"), r.getString("name")));
        }
        return out;
    }

    private static JSONObject record(FormView view, List<String> errors) {
        // The true argument makes the JSONObject keep insertion order, so the result keys appear
        // in the order they are put below.
        JSONObject out = new JSONObject(true);
        out.put("values", plain(view.getModel().getDataEntity()));
        // Rows are recorded only for a list view that has them.
        if (view instanceof ListView && ((ListView) view).getRows() != null) {
            out.put("rows", plain(((ListView) view).getRows()));
        }
        List<Map<String, Object>> messages = new ArrayList<>();
        for (FormView.Message m : view.getMessages()) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("type", m.getType());
            message.put("text", m.getText());
            messages.add(message);
        }
        out.put("messages", messages);
        List<Map<String, Object>> forms = new ArrayList<>();
        for (FormShowParameter p : view.getShownForms()) {
            forms.add(shownForm(p));
        }
        out.put("shownForms", forms);
        List<Map<String, Object>> operations = new ArrayList<>();
        for (FormView.Operation o : view.getOperations()) {
            Map<String, Object> operation = new LinkedHashMap<>();
            operation.put("operateKey", o.getOperateKey());
            operation.put("cancelled", o.isCancelled());
            operation.put("success", o.isSuccess());
            operations.add(operation);
        }
        out.put("operations", operations);
        out.put("visible", view.getVisible());
        out.put("controlStates", plain(view.getControlStates()));
        out.put("downloads", view.getDownloads());
        // plain converts rows and dates inside the return data, as it does for values, control
        // states and custom parameters.
        out.put("returnData", plain(view.getReturnData()));
        out.put("closed", view.isClosed());
        out.put("pageCache", view.getPageCache().getAll());
        out.put("errors", errors);
        return out;
    }

    private static Map<String, Object> shownForm(FormShowParameter p) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("formId", p.getFormId());
        if (p instanceof ListShowParameter) {
            form.put("billFormId", ((ListShowParameter) p).getBillFormId());
        }
        if (p instanceof BaseShowParameter) {
            form.put("pkId", ((BaseShowParameter) p).getPkId());
        }
        form.put("caption", p.getCaption());
        // Status and show type are recorded by constant name, and null when unset.
        form.put("status", p.getStatus() == null ? null : p.getStatus().name());
        form.put("showType", p.getOpenStyle().getShowType() == null ? null : p.getOpenStyle().getShowType().name());
        form.put("customParams", plain(p.getCustomParams()));
        // Records only the action id of the callback, which is the key a closed event names to
        // call it.
        form.put("closeCallBack", p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId());
        return form;
    }

    /** Rows as maps, dates as text; other values as they are. */
    private static Object plain(Object value) {
        // Recursion through rows, maps and collections converts nested rows and dates too. Map
        // keys become text through String.valueOf.
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (String name : row.getPropertyNames()) {
                map.put(name, plain(row.get(name)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(plain(o));
            }
            return list;
        }
        // A new formatter per value writes the Date in the default time zone using DATE_FORMAT.
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        return value;
    }

    public static void main(String[] args) throws Exception {
        // Exits with status 2 when the three arguments are not all given.
        if (args.length != 3) {
            System.err.println("usage: Forms <data.json> <PluginClass> <script.json>");
            System.exit(2);
        }
        String script = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        JSONObject result = run(args[0], args[1], script);
        // DisableCircularReferenceDetect writes repeated objects out in full instead of as
        // fastjson references.
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect));
        System.exit(0);
    }
}
