// Stand-in for the host platform's view of an open form. It holds the form's model, controls, page
// cache and plug-ins, sends the form's events to the plug-ins, runs operations, and records what
// the form shows: messages, forms opened, visibility, control states, downloads,
// data returned to the opener, and whether it closed.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Use: make the view with the form's entity type and show parameter, declare its fields
 * ({@link #addField}) and controls ({@link #addControl}), attach plug-ins ({@link #addPlugin}),
 * then {@link #open}. Events are then replayed through the model (setValue), the controls (click,
 * itemClick, activeTab, hyperLinkClick, ...), {@link #doOperation} and
 * {@link #fireClosedCallBack}; what the form shows is read back from the getters.
 */
public class FormView implements IFormView {

    private MainEntityType entityType;
    private final FormShowParameter showParameter;
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Control> controlIndex = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlStates = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Operation> operations = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    /** The entity type gets the primary key "id" when it has none. */
    public FormView(MainEntityType entityType, FormShowParameter showParameter) {
        this.entityType = entityType;
        this.showParameter = showParameter;
        if (entityType.getProperty("id") == null) {
            DynamicSimpleProperty id = new DynamicSimpleProperty("id");
            id.setPrimaryKey(true);
            entityType.addProperty(id);
        }
        this.model = new FormDataModel(this, entityType);
    }

    /**
     * Declares a field of the form by kind: "date", "basedata:&lt;entity&gt;" (a row of that entity,
     * settable by id), "entry:&lt;field&gt;,&lt;field&gt;=&lt;entity&gt;..." (entry rows; a field
     * with "=entity" holds a row of that entity), "locale" a multi-language text (an empty one until
     * set), anything else ("text") a plain value.
     */
    public void addField(String key, String kind) {
        if (kind != null && kind.startsWith("basedata:")) {
            BasedataProp p = new BasedataProp();
            p.setName(key);
            p.setBaseEntityId(kind.substring("basedata:".length()));
            entityType.registerComplexProperty(p);
        } else if (kind != null && kind.startsWith("entry:")) {
            EntryProp p = new EntryProp(key);
            for (String field : kind.substring("entry:".length()).split(",")) {
                String[] f = field.trim().split("=");
                if (f.length == 2) {
                    p.addField(f[0], f[1]);
                } else if (!field.trim().isEmpty()) {
                    p.addField(field.trim());
                }
            }
            entityType.registerComplexProperty(p);
        } else {
            DynamicSimpleProperty p = "date".equals(kind) ? new DateProp()
                    : "locale".equals(kind) ? new FormDataModel.LocaleProp() : new TextProp();
            p.setName(key);
            entityType.registerSimpleProperty(p);
        }
    }

    /** Declares a control of the form's layout. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(lower(control.getKey()), control);
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    /**
     * Opens the form: getEntityType, registerListener, loadCustomControlMetas; then the stored row
     * of the show parameter's primary key is loaded (afterLoadData), or new data is made
     * (createNewData, afterCreateNewData); then beforeBindData and afterBindData.
     */
    public void open() {
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(this, entityType);
        for (AbstractFormPlugin p : plugins()) {
            p.getEntityType(typeArgs);
        }
        if (typeArgs.getNewEntityType() != null) {
            entityType = typeArgs.getNewEntityType();
            model.setDataEntityType(entityType);
        }
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins()) {
            p.registerListener(e);
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(this);
        for (AbstractFormPlugin p : plugins()) {
            p.loadCustomControlMetas(metas);
        }
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : MemoryStore.find(getEntityId(), pk);
        if (stored != null) {
            model.load(stored);
            for (AbstractFormPlugin p : plugins()) {
                p.afterLoadData(e);
            }
        } else {
            BizDataEventArgs data = new BizDataEventArgs(this);
            for (AbstractFormPlugin p : plugins()) {
                p.createNewData(data);
            }
            model.createNew(data.getDataEntity());
            for (AbstractFormPlugin p : plugins()) {
                p.afterCreateNewData(e);
            }
        }
        onOpened();
        for (AbstractFormPlugin p : plugins()) {
            p.beforeBindData(e);
        }
        for (AbstractFormPlugin p : plugins()) {
            p.afterBindData(e);
        }
    }

    /** What a kind of view does once its data is there, before binding. */
    protected void onOpened() {
    }

    protected List<AbstractFormPlugin> plugins() {
        return new ArrayList<>(plugins);
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin p : plugins()) {
            p.propertyChanged(args);
        }
    }

    /**
     * Runs an operation on the selected rows: beforeDoOperation, then (unless cancelled) the
     * operation's own work and afterDoOperation. Returns the result, or null when cancelled.
     */
    public OperationResult doOperation(String operateKey, ListSelectedRowCollection selectedRows) {
        Operation record = new Operation(operateKey);
        operations.add(record);
        FormOperate operate = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows);
        for (AbstractFormPlugin p : plugins()) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            record.cancelled = true;
            return null;
        }
        OperationResult result = perform(operateKey, selectedRows);
        record.success = result.isSuccess();
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin p : plugins()) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /**
     * The work of an operation: "save" stores the form's row (without the fields kept only in the
     * form), "close" closes the form, "newentry" adds a row to the form's (first) entry; other
     * operations have no work of their own here.
     */
    protected OperationResult perform(String operateKey, ListSelectedRowCollection selectedRows) {
        if ("save".equals(operateKey)) {
            return save();
        }
        if ("close".equals(operateKey)) {
            close();
        }
        if ("newentry".equals(operateKey)) {
            for (DynamicSimpleProperty p : entityType.getProperties()) {
                if (p instanceof EntryProp) {
                    model.createNewEntryRow(p.getName());
                    break;
                }
            }
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    private OperationResult save() {
        DynamicObject data = model.getDataEntity();
        DynamicObject row = new DynamicObject(new DynamicObjectType(getEntityId()));
        for (String name : data.getPropertyNames()) {
            DynamicSimpleProperty p = entityType.getProperty(name);
            if (p == null || !p.isDbIgnore()) {
                row.set(name, data.get(name));
            }
        }
        OperationResult result = SaveServiceHelper.saveOperate(getEntityId(), new DynamicObject[]{row}, OperateOption.create());
        if (result.isSuccess()) {
            data.set("id", row.getPkValue());
            model.setDataChanged(false);
        }
        return result;
    }

    /**
     * A form this form opened has closed and returned the data: the plug-in of the close callback
     * with that action id is told (every plug-in when no opened form has one).
     */
    public void fireClosedCallBack(String actionId, Object returnData) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, actionId, returnData);
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            CloseCallBack cb = shownForms.get(i).getCloseCallBack();
            if (cb != null && cb.getActionId() != null && cb.getActionId().equals(actionId)) {
                cb.getPlugin().closedCallBack(e);
                return;
            }
        }
        for (AbstractFormPlugin p : plugins()) {
            p.closedCallBack(e);
        }
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    @Override
    public String getEntityId() {
        return entityType.getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    /**
     * The control of the key (ignoring case): a declared one, else one the plug-ins supply in
     * onGetControl, offered the indexed control or the editor of the model field of that key.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        String k = lower(key);
        Control control = controls.get(k);
        if (control != null) {
            return (T) control;
        }
        Control offered = controlIndex.get(k);
        if (offered == null) {
            offered = editorOf(entityType.getProperty(k));
        }
        OnGetControlArgs args = new OnGetControlArgs(this, k, offered);
        for (AbstractFormPlugin p : plugins()) {
            p.onGetControl(args);
        }
        control = args.getControl();
        if (control != null) {
            if (control.getKey() == null) {
                control.setKey(k);
            }
            addControl(control);
        }
        return (T) control;
    }

    private static Control editorOf(DynamicSimpleProperty p) {
        if (p == null || p.isPrimaryKey()) {
            return null;
        }
        Control c = p instanceof BasedataProp ? new BasedataEdit()
                : p instanceof DateProp ? new DateEdit()
                : p instanceof EntryProp ? new EntryGrid() : new TextEdit();
        c.setKey(p.getName());
        return c;
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control c : items) {
            c.setView(this);
            controlIndex.put(lower(c.getKey()), c);
            if (c instanceof Container) {
                createControlIndex(((Container) c).getItems());
            }
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Only recorded by key. The platform shows or hides the controls on the client, but
            // here nothing else changes.
            this.visible.put(lower(key), visible);
        }
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(new Message("tip", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(new Message("success", message));
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(new Message("error", message));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void invokeOperation(String operateKey) {
        doOperation(operateKey, selectedRows());
    }

    @Override
    public void returnDataToParent(Object data) {
        // Only kept here. Closing this form does not pass it to the opener, so the opener's
        // closedCallBack has to be replayed with fireClosedCallBack.
        this.returnData = data;
    }

    /** beforeClosed goes to the plug-ins; unless one cancels, the form is closed. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin p : plugins()) {
            p.beforeClosed(e);
        }
        closed = !e.isCancel();
    }

    @Override
    public void download(String url) {
        // Only recorded. The platform sends the URL to the client to fetch.
        downloads.add(url);
    }

    @Override
    public void updateView(String key) {
        // nothing to redraw: what the form shows is read from the model and the controls
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        ((Map<String, Object>) getControlState(key).computeIfAbsent("metadata", m -> new LinkedHashMap<String, Object>())).putAll(metadata);
    }

    /** What the control of the key shows (text, choices, styles, metadata, ...), by name. */
    public Map<String, Object> getControlState(String key) {
        return controlStates.computeIfAbsent(lower(key), k -> new LinkedHashMap<>());
    }

    public Map<String, Map<String, Object>> getControlStates() {
        return controlStates;
    }

    /** Control key to the visibility last set. */
    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    private static String lower(String key) {
        return key == null ? null : key.toLowerCase(Locale.ENGLISH);
    }

    /** A message the form showed: kind ("tip", "success", "error") and text. */
    public static class Message {

        private final String type;
        private final String text;

        Message(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    /** An operation the form ran, whether it was cancelled, and its result. */
    public static class Operation {

        private final String operateKey;
        private boolean cancelled;
        private boolean success;

        Operation(String operateKey) {
            this.operateKey = operateKey;
        }

        public String getOperateKey() {
            return operateKey;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
