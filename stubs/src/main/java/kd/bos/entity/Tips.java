// Stand-in for the host platform's tip shown beside a control: kind, title, text and whether it is
// a link.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {

    private String type;
    private LocaleString title;
    private LocaleString content;
    private boolean link;

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public void setLink(boolean link) {
        this.link = link;
    }
}
