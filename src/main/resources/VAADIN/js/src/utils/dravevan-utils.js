/*
 * Helpers that DravevanUtilsJS calls in the browser. Elements are found by the ids that the
 * server gives the components.
 */
window.DravevanUtils = window.DravevanUtils || {

    /* The element of a component: a text area's own element, else the component's element. */
    element: function (id) {
        return document.getElementById(id);
    },

    /* Keeps the second element scrolled as far as the first, for example line numbers beside text. */
    syncScrollBars: function (firstId, secondId) {
        var first = this.element(firstId);
        var second = this.element(secondId);
        if (!first || !second) {
            return;
        }
        second.scrollTop = first.scrollTop;
        if (!first.dravevanScrollSync) {
            first.dravevanScrollSync = true;
            first.addEventListener('scroll', function () {
                var target = document.getElementById(secondId);
                if (target) {
                    target.scrollTop = first.scrollTop;
                }
            });
        }
    },

    removeAttribute: function (attribute) {
        for (var i = 1; i < arguments.length; i++) {
            var element = this.element(arguments[i]);
            if (element) {
                element.removeAttribute(attribute);
            }
        }
    },

    addAttribute: function (attribute, value) {
        for (var i = 2; i < arguments.length; i++) {
            var element = this.element(arguments[i]);
            if (element) {
                element.setAttribute(attribute, value);
            }
        }
    },

    /* Keeps the element within the browser window's height: it scrolls inside when taller. */
    registerDiffWidgetResizeListener: function (id) {
        var fit = function () {
            var element = document.getElementById(id);
            if (!element) {
                window.removeEventListener('resize', fit);
                return;
            }
            var top = element.getBoundingClientRect().top;
            element.style.maxHeight = Math.max(200, window.innerHeight - top - 20) + 'px';
            element.style.overflow = 'auto';
        };
        fit();
        window.addEventListener('resize', fit);
    }
};
