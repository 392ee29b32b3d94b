/*
 * Plain canvas charts for the app's chart pages (utilitybillAnalysis, alarmAnalysis,
 * visitedAnalysis): bars per day, a legend and a caption, drawn without any library.
 */
var PlainChart = (function () {
    var COLORS = ['#43A047', '#E53935', '#1E88E5', '#FB8C00', '#8E24AA', '#00897B'];

    function canvas(id, cssHeight) {
        var c = document.getElementById(id);
        var ratio = window.devicePixelRatio || 1;
        var w = document.body.clientWidth || window.innerWidth || 320;
        c.style.width = w + 'px';
        c.style.height = cssHeight + 'px';
        c.width = Math.round(w * ratio);
        c.height = Math.round(cssHeight * ratio);
        var g = c.getContext('2d');
        g.setTransform(ratio, 0, 0, ratio, 0, 0);
        g.clearRect(0, 0, w, cssHeight);
        g.font = '11px sans-serif';
        return { g: g, w: w, h: cssHeight };
    }

    function max(series) {
        var m = 0;
        for (var s = 0; s < series.length; s++) {
            for (var i = 0; i < series[s].length; i++) {
                if (series[s][i] > m) m = series[s][i];
            }
        }
        return m;
    }

    /* Grouped bars: series[k][i] is the value of series k on day i + 1. */
    function bars(id, series, colors) {
        var c = canvas(id, 220), g = c.g;
        var left = 28, bottom = 20, top = 10, right = 8;
        var plotW = c.w - left - right, plotH = c.h - top - bottom;
        var days = 0;
        for (var s = 0; s < series.length; s++) days = Math.max(days, series[s].length);
        var m = Math.max(1, max(series));
        g.strokeStyle = '#DDDDDD';
        g.fillStyle = '#999999';
        g.textAlign = 'right';
        for (var t = 0; t <= 4; t++) {
            var v = Math.round(m * t / 4), y = top + plotH - plotH * t / 4;
            g.beginPath(); g.moveTo(left, y); g.lineTo(c.w - right, y); g.stroke();
            g.fillText(String(v), left - 4, y + 4);
        }
        if (days === 0) return;
        var slot = plotW / days, barW = Math.max(1, (slot - 2) / series.length);
        for (var d = 0; d < days; d++) {
            for (var k = 0; k < series.length; k++) {
                var val = series[k][d] || 0, bh = plotH * val / m;
                g.fillStyle = colors[k % colors.length];
                g.fillRect(left + d * slot + 1 + k * barW, top + plotH - bh, barW, bh);
            }
            if (d === 0 || (d + 1) % 5 === 0) {
                g.fillStyle = '#999999';
                g.textAlign = 'center';
                g.fillText(String(d + 1), left + d * slot + slot / 2, c.h - 6);
            }
        }
    }

    function legend(id, items) {
        var el = document.getElementById(id), html = '';
        for (var i = 0; i < items.length; i++) {
            html += '<span class="item"><span class="dot" style="background:' + items[i].color
                + '"></span>' + items[i].label + '</span>';
        }
        el.innerHTML = html;
    }

    function text(id, s) {
        document.getElementById(id).innerHTML = s;
    }

    return { COLORS: COLORS, bars: bars, legend: legend, text: text, canvas: canvas };
})();
