// Plain canvas drawing shared by the chart pages (chart/chart2.html and the chart.html of ecu,
// meter and inverter, each loading this file before its own script): a category x axis, bars and
// lines on one or two value axes, and a legend. No library is loaded.
var chartState = {labels: [], series: [], message: null, loading: null};
var chartColors = ['#22A9CB', '#FF8200', '#17CD52', '#8E5CD9', '#D93A1E'];

function toNum(v) {
    if (v === null || v === undefined || v === '') {
        return null;
    }
    var n = parseFloat(v);
    return isNaN(n) ? null : n;
}

function unitCarry(value) {
    var n = toNum(value);
    if (n === null) {
        return '';
    }
    var a = Math.abs(n);
    var units = [[1e9, 'G'], [1e6, 'M'], [1e3, 'k']];
    for (var i = 0; i < units.length; i++) {
        if (a >= units[i][0]) {
            return String(parseFloat((n / units[i][0]).toFixed(2))) + units[i][1];
        }
    }
    return String(parseFloat(n.toFixed(2)));
}

function niceMax(max) {
    if (!(max > 0)) {
        return 1;
    }
    var p = Math.pow(10, Math.floor(Math.log(max) / Math.LN10));
    var m = max / p;
    var n = m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10;
    return n * p;
}

function drawCenteredText(g, w, h, text) {
    g.fillStyle = '#666666';
    g.font = '14px sans-serif';
    g.textAlign = 'center';
    g.textBaseline = 'middle';
    g.fillText(text, w / 2, h / 2);
}

function drawChart() {
    var c = document.getElementById('chart');
    var ratio = window.devicePixelRatio || 1;
    var w = c.clientWidth;
    var h = c.clientHeight;
    c.width = Math.max(1, Math.round(w * ratio));
    c.height = Math.max(1, Math.round(h * ratio));
    var g = c.getContext('2d');
    g.setTransform(ratio, 0, 0, ratio, 0, 0);
    g.clearRect(0, 0, w, h);
    if (chartState.loading !== null) {
        drawCenteredText(g, w, h, chartState.loading);
        return;
    }
    if (chartState.message !== null) {
        drawCenteredText(g, w, h, chartState.message);
        return;
    }
    var labels = chartState.labels;
    var series = chartState.series;
    if (!labels.length || !series.length) {
        return;
    }
    var max = [0, 0];
    var used = [false, false];
    var bars = 0;
    for (var s = 0; s < series.length; s++) {
        var axis = series[s].axis ? 1 : 0;
        used[axis] = true;
        if (series[s].type === 'bar') {
            bars++;
        }
        for (var i = 0; i < series[s].data.length; i++) {
            var v = toNum(series[s].data[i]);
            if (v !== null && v > max[axis]) {
                max[axis] = v;
            }
        }
    }
    max[0] = niceMax(max[0]);
    max[1] = niceMax(max[1]);
    var left = 44, right = used[1] ? 44 : 12, top = 14, bottom = 46;
    var pw = w - left - right;
    var ph = h - top - bottom;
    if (pw <= 0 || ph <= 0) {
        return;
    }
    g.font = '10px sans-serif';
    g.lineWidth = 1;
    for (var t = 0; t <= 4; t++) {
        var y = top + ph - ph * t / 4;
        g.strokeStyle = '#E6E9EA';
        g.beginPath();
        g.moveTo(left, y);
        g.lineTo(left + pw, y);
        g.stroke();
        g.fillStyle = '#666666';
        g.textBaseline = 'middle';
        if (used[0]) {
            g.textAlign = 'right';
            g.fillText(unitCarry(max[0] * t / 4), left - 4, y);
        }
        if (used[1]) {
            g.textAlign = 'left';
            g.fillText(unitCarry(max[1] * t / 4), left + pw + 4, y);
        }
    }
    var n = labels.length;
    var step = pw / n;
    var barWidth = Math.max(1, Math.min(15, step * 0.7 / Math.max(1, bars)));
    var barIndex = 0;
    for (s = 0; s < series.length; s++) {
        var sr = series[s];
        var ax = sr.axis ? 1 : 0;
        g.fillStyle = sr.color;
        g.strokeStyle = sr.color;
        if (sr.type === 'bar') {
            for (i = 0; i < n && i < sr.data.length; i++) {
                var bv = toNum(sr.data[i]);
                if (bv === null) {
                    continue;
                }
                var bh = ph * Math.max(0, bv) / max[ax];
                var bx = left + step * i + step / 2 - barWidth * bars / 2 + barWidth * barIndex;
                g.fillRect(bx, top + ph - bh, barWidth, bh);
            }
            barIndex++;
        } else {
            g.lineWidth = 2;
            g.beginPath();
            var open = false;
            for (i = 0; i < n && i < sr.data.length; i++) {
                var lv = toNum(sr.data[i]);
                if (lv === null) {
                    open = false;
                    continue;
                }
                var lx = left + step * i + step / 2;
                var ly = top + ph - ph * Math.max(0, lv) / max[ax];
                if (open) {
                    g.lineTo(lx, ly);
                } else {
                    g.moveTo(lx, ly);
                    open = true;
                }
            }
            g.stroke();
            g.lineWidth = 1;
        }
    }
    g.fillStyle = '#666666';
    g.textAlign = 'center';
    g.textBaseline = 'top';
    var every = Math.max(1, Math.ceil(n / Math.max(1, Math.floor(pw / 44))));
    for (i = 0; i < n; i += every) {
        g.fillText(String(labels[i]), left + step * i + step / 2, top + ph + 4);
    }
    var lx0 = left;
    var legendY = h - 14;
    g.textAlign = 'left';
    g.textBaseline = 'middle';
    for (s = 0; s < series.length; s++) {
        g.fillStyle = series[s].color;
        g.fillRect(lx0, legendY - 4, 8, 8);
        g.fillStyle = '#333333';
        g.fillText(series[s].name, lx0 + 11, legendY);
        lx0 += 11 + g.measureText(series[s].name).width + 14;
    }
}

function numbers(list) {
    var out = [];
    for (var i = 0; list && i < list.length; i++) {
        out.push(toNum(list[i]));
    }
    return out;
}

function setChartHeight(height) {
    var h = toNum(height);
    document.getElementById('chart').style.height = (h !== null && h > 0 ? h : window.innerHeight - 8) + 'px';
}

function getOptionToJava() {
    return JSON.stringify({labels: chartState.labels, series: chartState.series, message: chartState.message});
}

window.addEventListener('resize', drawChart);

// The "?" image of the meter and inverter pages (its path comes with every '/' written as '&'); a
// tap hands "name%%text&&..." to the app's bridge, which lists the entries in a dialog. The pages
// that have the image set questionClick as its onclick.
var questionText = '';

function showQuestion(path, text) {
    var img = document.getElementById('question');
    questionText = text;
    if (!path) {
        img.style.display = 'none';
        return;
    }
    img.src = String(path).split('&').join('/');
    img.style.display = 'block';
}

function questionClick() {
    if (window.dataChartFunction && questionText) {
        window.dataChartFunction.callBack(questionText);
    }
}
