package com.norsarix.envelope;

import com.norsarix.templateengine.compile.Template;
import com.norsarix.util.JsonCodec;

import java.util.Map;

/**
 * Link attached to a graphic.
 */
public class Anchor {
    private GraphicEntry graphic;
    private String href;
    private String name;
    private boolean newWindow;

    private String title;
    private String cssClass;
    private String id;

    // Cached results
    private String cachedJsCall;
    private String cachedHtml;

    /**
     * Expands variables in a template.
     *
     * @param value Unexpanded value, or null
     * @return Expanded value, or the empty string if value is null
     */
    private String expand(String value) {
        // A null field expands to the empty string, so getters never return null.
        if (value == null) {
            value = "";
        }
        else {
            Map variables = getVariables();
            // With no graphic the value is returned as written, with no template expansion.
            if (variables != null) {
                Template template = new Template(value);
                value = template.render(variables);
            }
        }
        return value;
    }

    /**
     * Gets the graphic's variables
     *
     * @return Map with the graphic's values, or null if no graphic
     */
    private Map getVariables() {
        return graphic != null ? GraphicEntry.formValuesOf(graphic) : null;
    }

    /**
     * Gets the href.
     *
     * @return Returns the href.
     */
    public String getHref() {
        return expand(href);
    }

    public void setGraphic(GraphicEntry graphic) {
        cachedJsCall = null;
        cachedHtml = null;
        this.graphic = graphic;
    }

    /**
     * Sets the href.
     *
     * @param href The href to set.
     */
    public void setHref(String href) {
        // The cached results are cleared only when the value changes.
        if (this.href == null ? href != null : !this.href.equals(href)) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.href = PassphraseForm.cleanValue(href);
    }

    /**
     * Sets the Open In New Window flag.
     *
     * @param newWindow <code>true</code> to open the linked page in a new
     * window
     */
    public void setNewWindow(boolean newWindow) {
        if (this.newWindow != newWindow) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.newWindow = newWindow;
    }

    /**
     * Sets the name.
     *
     * @param name The name to set.
     */
    public void setName(String name) {
        if (this.name == null ? name != null : !this.name.equals(name)) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.name = PassphraseForm.cleanValue(name);
    }

    /**
     * Gets the Open In New Window flag.
     *
     * @return Returns the newWindow.
     */
    public boolean isNewWindow() {
        return newWindow;
    }

    /**
     * Gets the name.
     *
     * @return Returns the name.
     */
    public String getName() {
        return expand(name);
    }

    public void setTitle(String title) {
        if (this.title == null ? title != null : !this.title.equals(title)) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.title = PassphraseForm.cleanValue(title);
    }

    public String getTitle() {
        return expand(title);
    }

    public void setId(String id) {
        if (this.id == null ? id != null : !this.id.equals(id)) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.id = PassphraseForm.cleanValue(id);
    }

    public String getId() {
        return expand(id);
    }

    public void setCssClass(String cssClass) {
        if (this.cssClass == null ? cssClass != null : !this.cssClass.equals(cssClass)) {
            cachedJsCall = null;
            cachedHtml = null;
        }
        this.cssClass = PassphraseForm.cleanValue(cssClass);
    }

    public String getCssClass() {
        return expand(cssClass);
    }

    /**
     * The result ends with a comma because ScriptCache appends the script and further arguments
     * right after it, e.g. 'url',1,{...},.
     */
    public String getJsCall() {
        if (cachedJsCall == null) {
            StringBuffer call = new StringBuffer();
            StringBuffer attrs = new StringBuffer();

            call.append(JsonCodec.quote(getHref(), '\'')).append(',').append(
                    isNewWindow() ? '1' : '0').append(",{");

            PassphraseForm.appendJsonPair(attrs, "id", getId());
            PassphraseForm.appendJsonPair(attrs, "name", getName());
            PassphraseForm.appendJsonPair(attrs, "class", getCssClass());
            PassphraseForm.appendJsonPair(attrs, "title", getTitle());
            call.append(attrs).append("},");
            cachedJsCall = call.toString();
        }
        return cachedJsCall;
    }

    public String getHtml() {
        if (cachedHtml == null) {
            StringBuffer html = new StringBuffer();
            // Attributes are added only when set, and the target is always written as either
            // _blank or _self.
            html.append("href=").append(JsonCodec.quote(getHref(), '\''));
            if (id != null) {
                html.append(" id=").append(
                    JsonCodec.quote(getId(), '\''));
            }
            if (name != null) {
                html.append(" name=").append(
                        JsonCodec.quote(getName(), '\''));
            }
            if (cssClass != null) {
                html.append(" class=").append(
                        JsonCodec.quote(getCssClass(), '\''));
            }
            if (title != null) {
                html.append(" title=").append(
                        JsonCodec.quote(getTitle(), '\''));
            }
            if (isNewWindow()) {
                html.append(" target=_blank");
            }
            else {
                html.append(" target=_self");
            }
            cachedHtml = html.toString();
        }
        return cachedHtml;
    }
}
