// The audiogram testshow.html and testshow6p.html draw: param(name) reads an ear's thresholds (dB)
// from the page's query, draw(bands, left, right) charts them on the canvas #chart.
function param(name) {
  var m = new RegExp("[?&]" + name + "=([0-9-]+)").exec(location.search);
  return m ? m[1].split("-").map(Number) : null;
}
function draw(bands, left, right) {
  var c = document.getElementById("chart"), g = c.getContext("2d");
  var x0 = 40, y0 = 20, w = c.width - 60, h = c.height - 50;
  function x(i) { return x0 + w * i / (bands.length - 1); }
  function y(db) { return y0 + h * db / 100; }
  g.strokeStyle = "#cccccc"; g.fillStyle = "#333333"; g.font = "11px sans-serif";
  for (var db = 0; db <= 100; db += 20) {
    g.beginPath(); g.moveTo(x0, y(db)); g.lineTo(x0 + w, y(db)); g.stroke();
    g.fillText(db + "", 8, y(db) + 4);
  }
  for (var i = 0; i < bands.length; i++) {
    g.beginPath(); g.moveTo(x(i), y0); g.lineTo(x(i), y0 + h); g.stroke();
    g.fillText(bands[i], x(i) - 8, y0 + h + 16);
  }
  function ear(levels, color) {
    if (!levels) return;
    g.strokeStyle = color; g.fillStyle = color; g.lineWidth = 2; g.beginPath();
    for (var i = 0; i < levels.length && i < bands.length; i++) {
      if (i == 0) g.moveTo(x(i), y(levels[i])); else g.lineTo(x(i), y(levels[i]));
    }
    g.stroke();
    for (var i = 0; i < levels.length && i < bands.length; i++) {
      g.beginPath(); g.arc(x(i), y(levels[i]), 4, 0, 2 * Math.PI); g.fill();
    }
  }
  ear(left, "#1e64c8");
  ear(right, "#c81e1e");
}
