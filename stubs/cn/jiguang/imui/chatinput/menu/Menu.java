// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput.menu;

import java.util.Arrays;
import java.util.List;

/** Which menu items ("voice", "gallery", "camera", "emoji", "send") the input shows, right of the field and below it. */
public class Menu {

    final boolean customize;
    final List<String> right;
    final List<String> bottom;

    private Menu(Builder builder) {
        customize = builder.customize;
        right = builder.right;
        bottom = builder.bottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean customize;
        private List<String> right = Arrays.asList("send");
        private List<String> bottom = Arrays.asList();

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setRight(String... items) {
            right = Arrays.asList(items);
            return this;
        }

        public Builder setBottom(String... items) {
            bottom = Arrays.asList(items);
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
